package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.events.EventTracker
import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Triple
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// Finishes the hook outside of cancellation so the step state is always settled.
internal suspend fun PeltaRiaOnboardingDelegate.finishHookNonCancellable(
    flow: OnboardingFlowConfig, step: OnboardingStep,
    responses: SnapshotStateMap<String, Any?>,
    data: Map<String, Any?>,
    hookFinished: AtomicBoolean,
    graceTimerJob: Job?,
    startTime: Long,
    currentIndex: MutableIntState,
    isProcessing: MutableState<Boolean>,
    eventTracker: EventTracker?,
    navigationHistory: SnapshotStateList<String>,
    pendingStepCompletion: Ref.ObjectRef<Triple<String, Int, Map<String, Any>>?>,
    hostView: View,
    hapticConfig: HapticConfig?,
    onFlowCompleted: ((Map<String, Any?>) -> Unit)?,
    onStepCompleted: ((String, Int, Map<String, Any?>) -> Unit)?,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
    successMessage: MutableState<String?>,
    showSuccess: MutableState<Boolean>,
    activityCtx: Context?,
    advanceOrCompleteRef: Ref.ObjectRef<(() -> Unit)?>,
): Unit =
    withContext(NonCancellable) {
        // The block runs under NonCancellable, so cancelling the caller's scope cannot stop it
        // partway. If it were cancelled partway, the hook-finished flag, the processing state and
        // the pending step completion could be left half updated. The function returns only when
        // the block has finished, and the block still sees the same states and refs the caller
        // passed in. Long or blocking work placed inside this call will also ignore cancellation.
        onboardingHookFinishBlock(
            flow = flow,
            step = step,
            responses = responses,
            data = data,
            hookFinished = hookFinished,
            graceTimerJob = graceTimerJob,
            startTime = startTime,
            currentIndex = currentIndex,
            isProcessing = isProcessing,
            eventTracker = eventTracker,
            navigationHistory = navigationHistory,
            pendingStepCompletion = pendingStepCompletion,
            hostView = hostView,
            hapticConfig = hapticConfig,
            onFlowCompleted = onFlowCompleted,
            onStepCompleted = onStepCompleted,
            errorMessage = errorMessage,
            showError = showError,
            successMessage = successMessage,
            showSuccess = showSuccess,
            activityCtx = activityCtx,
            advanceOrCompleteRef = advanceOrCompleteRef,
        )
    }
