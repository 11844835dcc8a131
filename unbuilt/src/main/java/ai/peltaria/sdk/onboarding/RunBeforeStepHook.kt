/*
 * Asks the host delegate whether the user may leave the current step, then clears the processing
 * flag, records the hook's result and duration, and passes the result to the shared result
 * handler. The caller supplies startTime, so the measured duration can include work done before
 * this call.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.events.EventTracker
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Runs the client-side before-advance hook, tracks its completion and applies the result. */
internal suspend fun runBeforeStepHook(
    delegate: PeltaRiaOnboardingDelegate,
    flow: OnboardingFlowConfig, step: OnboardingStep,
    responses: SnapshotStateMap<String, Any>, data: Map<String, Any>,
    startTime: Long, currentIndex: MutableIntState,
    isProcessing: MutableState<Boolean>,
    eventTracker: EventTracker,
    onFlowCompleted: (Map<String, Any>) -> Unit,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
) {
    // responses.toMap() hands the delegate a copy, so later edits to the snapshot state map do not
    // reach it.
    val result = delegate.onBeforeStepAdvance(
        flowId = flow.id, stepId = step.id, stepIndex = readCurrentIndex(currentIndex), stepType = step.type.value,
        responses = responses.toMap(), stepData = data,
    )
    // Taken only after the suspended delegate call returns, so it includes the whole wait.
    val durationMs = System.currentTimeMillis() - startTime
    setProcessing(isProcessing, false)
    trackHookEvent(flow, eventTracker, "onboarding_hook_completed", step,
        mapOf("hook_type" to "client", "result" to resultName(result),
            "duration_ms" to durationMs))
    handleHookResult(flow, responses, onFlowCompleted, currentIndex, errorMessage, showError, result, step)
}
