/*
 * Runs a step's server webhook and then settles the step from its outcome. The webhook gets this
 * step and flow, a plain-map copy of the current responses and the current index, with result and
 * failure mappers bound to the same step, flow and tracker. After it returns, the elapsed time is
 * measured, processing is cleared and a completion event is logged. The result then goes to
 * handleHookResult together with the shared navigation, message and callback states.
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
import kotlin.Triple
import kotlin.jvm.internal.Ref

/**
 * startTime must come from System.currentTimeMillis, because the reported duration is computed
 * against it.
 */
internal suspend fun executeServerHook(
    flow: OnboardingFlowConfig,
    step: OnboardingStep,
    data: Map<String, Any?>,
    responses: SnapshotStateMap<String, Any?>,
    hookConfig: StepHookConfig,
    startTime: Long,
    currentIndex: MutableIntState,
    eventTracker: EventTracker?,
    isProcessing: MutableState<Boolean>,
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
) {
    // The copy keeps later edits to the live responses map from reaching the webhook call.
    val hookResult =
        executeWebhook(
            flow,
            step,
            data,
            responses.toMap(),
            hookConfig,
            currentIndex.intValue,
            0,
            webhookResultMapper(step, flow, eventTracker),
            webhookFailureMapper(step, flow, eventTracker),
        )

    // This counts everything since startTime, not only the webhook. For example, startTime 1000
    // and a current time of 1350 give 350.
    val hookDurationMs = System.currentTimeMillis() - startTime
    // The flag is cleared before any result handling, so navigation started below already sees
    // processing as false.
    isProcessing.value = false

    trackHookEvent(
        flow,
        eventTracker,
        "onboarding_hook_completed",
        step,
        mapOf(
            "hook_type" to "server",
            "result" to resultName(hookResult),
            "duration_ms" to hookDurationMs,
        ),
    )

    // The outcome of this step, including whether to advance, is decided inside handleHookResult.
    handleHookResult(flow, responses = responses, navigationHistory = navigationHistory, currentIndex = currentIndex, pendingStepCompletion = pendingStepCompletion, hostView = hostView, hapticConfig = hapticConfig, onFlowCompleted = onFlowCompleted, onStepCompleted = onStepCompleted, eventTracker = eventTracker, errorMessage = errorMessage, showError = showError, successMessage = successMessage, showSuccess = showSuccess, activityCtx = activityCtx, advanceOrCompleteRef = advanceOrCompleteRef, result = hookResult, step = step)
}
