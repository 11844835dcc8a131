/*
 * Forwards one onboarding hook run to onboardingFlowHostHook inside a NonCancellable context. The
 * caller's objects are passed as references, including the hookFinished flag, the grace timer job
 * and the Compose state holders, so whatever the body writes to them is what the rest of the flow
 * sees. The wrapper adds no logic of its own, and its only effect is the coroutine context the
 * body runs in.
 */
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

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Runs the hook body in NonCancellable so its state and navigation
 * writes complete even when the outer scope is cancelled.
 */
internal suspend fun runHookInNonCancellable(
    delegate: PeltaRiaOnboardingDelegate,
    flow: OnboardingFlowConfig,
    step: OnboardingStep,
    responses: SnapshotStateMap<String, Any>,
    data: Map<String, Any>,
    hookFinished: AtomicBoolean,
    graceTimerJob: Job,
    startTime: Long,
    currentIndex: MutableIntState,
    isProcessing: MutableState<Boolean>,
    eventTracker: EventTracker,
    hostView: View,
    hapticConfig: HapticConfig,
    navigationHistory: SnapshotStateList<String>,
    onFlowCompleted: (Map<String, Any>) -> Unit,
    activityCtx: Context?,
    advanceOrCompleteRef: Ref.ObjectRef<() -> Unit>,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
    successMessage: MutableState<String?>,
    showSuccess: MutableState<Boolean>,
) {
    // In this block, suspending calls in the hook body are not interrupted when the calling
    // coroutine is cancelled, so the body runs to its end. A cancellation of the caller takes
    // effect only once the block has finished.
    withContext(NonCancellable) {
        // Every argument is forwarded unchanged by name. A new parameter on the hook body must be
        // added here too, or the body never sees it.
        onboardingFlowHostHook(
            delegate = delegate,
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
            hostView = hostView,
            hapticConfig = hapticConfig,
            navigationHistory = navigationHistory,
            onFlowCompleted = onFlowCompleted,
            activityCtx = activityCtx,
            advanceOrCompleteRef = advanceOrCompleteRef,
            errorMessage = errorMessage,
            showError = showError,
            successMessage = successMessage,
            showSuccess = showSuccess,
        )
    }
}
