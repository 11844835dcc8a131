/*
 * Runs the host app's onBeforeStepAdvance callback for the current step and then settles the
 * shared state around it. Once the delegate returns, the completion flag is set, the grace timer
 * is cancelled, processing is cleared, a completion event with elapsed time is tracked, and the
 * result goes to handleHookResult with all state holders.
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
 * Suspend behaviour for the onBeforeStepAdvance hook. Runs the host
 * delegate in NonCancellable context, tracks completion, and routes the result.
 */
internal suspend fun onboardingFlowHostHook(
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
    eventTracker: EventTracker?,
    hostView: View,
    hapticConfig: HapticConfig?,
    navigationHistory: SnapshotStateList<String>,
    onFlowCompleted: ((Map<String, Any>) -> Unit)?,
    activityCtx: Context?,
    advanceOrCompleteRef: Ref.ObjectRef<() -> Unit>,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
    successMessage: MutableState<String?>,
    showSuccess: MutableState<Boolean>,
) {
    // NonCancellable keeps the steps below running even if the caller is cancelled while the
    // delegate suspends, so the flags are still reset.
    withContext(NonCancellable) {
        // toMap gives the delegate a separate copy, so later edits to responses don't reach it.
        val result = delegate.onBeforeStepAdvance(
            flowId = flow.id,
            stepId = step.id,
            stepIndex = currentIndex.intValue,
            stepType = step.type.value,
            responses = responses.toMap(),
            stepData = data,
        )
        // Set before cancelling the timer so anything sharing this AtomicBoolean already sees the
        // hook as done.
        hookFinished.set(true)
        graceTimerJob.cancel()
        // Example: startTime 1000 and now 1350 give duration_ms 350.
        val durationMs = System.currentTimeMillis() - startTime
        setProcessing(isProcessing, false)
        trackHookEvent(
            flow, eventTracker, "onboarding_hook_completed", step,
            mapOf("hook_type" to "client", "result" to resultName(result), "duration_ms" to durationMs),
        )
        handleHookResult(
            hostView, hapticConfig, flow, responses, navigationHistory, onFlowCompleted,
            eventTracker, currentIndex, activityCtx, advanceOrCompleteRef,
            errorMessage, showError, successMessage, showSuccess, result, step,
        )
    }
}
