/*
 * Server counterpart of runBeforeStepHook: calls the step's webhook, then clears the processing
 * flag, logs an onboarding_hook_completed event with result and duration, and passes the result to
 * handleHookResult.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.events.EventTracker
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Runs the server-side webhook for the step, tracks its completion and applies the result. */
internal suspend fun runServerHook(
    flow: OnboardingFlowConfig, step: OnboardingStep,
    data: Map<String, Any>, responses: SnapshotStateMap<String, Any>,
    hookConfig: StepHookConfig, startTime: Long,
    currentIndex: MutableIntState,
    eventTracker: EventTracker,
    isProcessing: MutableState<Boolean>,
    onFlowCompleted: (Map<String, Any>) -> Unit,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
) {
    // Starts at attempt 0; retries and errors reported during the call are logged through the two
    // tracker objects, each bound to this step and flow.
    val result = executeWebhook(flow, step, data, responses.toMap(), hookConfig,
        readCurrentIndex(currentIndex), attempt = 0,
        onRetry = RetryAttemptTracker(step, flow, eventTracker),
        onError = HookErrorTracker(step, flow, eventTracker),
    )
    // Measured from the caller's startTime, so it covers the whole webhook call, including any
    // retries made within it.
    val durationMs = System.currentTimeMillis() - startTime
    setProcessing(isProcessing, false)
    trackHookEvent(flow, eventTracker, "onboarding_hook_completed", step,
        mapOf("hook_type" to "server", "result" to resultName(result),
            "duration_ms" to durationMs))
    handleHookResult(flow, responses, onFlowCompleted, currentIndex, errorMessage, showError, result, step)
}
