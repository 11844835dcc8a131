/*
 * Runs one server hook for the current onboarding step and applies its outcome to the flow's
 * shared Compose state. A snapshot of the responses and the step index goes to executeWebhook,
 * whose callbacks send retry and error events as they happen. Once it returns, processing is
 * cleared, a completion event with the result name and elapsed time is sent, and handleHookResult
 * gets the live state holders to act on the result.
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

import kotlin.jvm.internal.Ref

/**
 * Executes a server webhook hook, tracks its retries, errors and
 * completion, then applies the result.
 */
internal suspend fun executeServerHook(
    flow: OnboardingFlowConfig,
    step: OnboardingStep,
    data: Map<String, Any>,
    responses: SnapshotStateMap<String, Any>,
    hookConfig: StepHookConfig,
    startTime: Long,
    currentIndex: MutableIntState,
    eventTracker: EventTracker?,
    isProcessing: MutableState<Boolean>,
    hostView: View,
    hapticConfig: HapticConfig?,
    navigationHistory: SnapshotStateList<String>,
    onFlowCompleted: (Map<String, Any>) -> Unit,
    activityCtx: Context?,
    advanceOrCompleteRef: Ref.ObjectRef<() -> Unit>,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
    successMessage: MutableState<String?>,
    showSuccess: MutableState<Boolean>,
) {
    // toMap copies the observable map, so the webhook works from the answers as they stood when
    // the call began, even if the state map changes while this function is suspended.
    val stepResponses = responses.toMap()
    // Read once up front for the same reason, while the live holder still goes to handleHookResult
    // below.
    val currentIdx = currentIndex.intValue

    // Starts counting at attempt zero, and any retry or error events come from these callbacks,
    // ahead of the completion event below.
    val result = executeWebhook(
        flow = flow,
        step = step,
        data = data,
        responses = stepResponses,
        hookConfig = hookConfig,
        currentStepIndex = currentIdx,
        retryAttempt = 0,
        onRetry = { attempt ->
            trackHookEvent(flow, eventTracker, "onboarding_hook_retry", step, mapOf(
                "attempt_number" to attempt,
            ))
        },
        onError = { errorType, errorMsg ->
            trackHookEvent(flow, eventTracker, "onboarding_hook_error", step, mapOf(
                "hook_type" to "server",
                "error_type" to errorType,
                "error_message" to errorMsg,
            ))
        },
    )

    // startTime is taken by the caller, so this covers everything since then and not just the
    // webhook: a startTime of 1000 and a clock of 1450 give 450.
    val durationMs = System.currentTimeMillis() - startTime
    // Cleared whatever the result was, before the completion event and before the result is
    // handled.
    isProcessing.value = false

    trackHookEvent(flow, eventTracker, "onboarding_hook_completed", step, mapOf(
        "hook_type" to "server",
        "result" to resultName(result),
        "duration_ms" to durationMs,
    ))

    // Gets the live responses map rather than the copy, so any writes land in the observable
    // state.
    handleHookResult(
        hostView = hostView, hapticConfig = hapticConfig, flow = flow,
        responses = responses, navigationHistory = navigationHistory,
        onFlowCompleted = onFlowCompleted, eventTracker = eventTracker,
        currentIndex = currentIndex,
        activityCtx = activityCtx, advanceOrCompleteRef = advanceOrCompleteRef,
        errorMessage = errorMessage, showError = showError,
        successMessage = successMessage, showSuccess = showSuccess,
        result = result, step = step,
    )
}
