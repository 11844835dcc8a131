/*
 * Sends one onboarding step's server webhook and feeds its outcome back into the Compose state the
 * caller owns. The caller passes the current index, the processing flag, the error and success
 * message holders, the navigation history and a ref to the advance-or-complete callback. The
 * webhook gets the flow, the step, the current index and the collected responses. Webhook errors
 * are reported through a callback as `onboarding_hook_error` events. The caller supplies
 * `startTime`, so the logged duration runs from whenever the caller started timing.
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
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Runs the server webhook hook of [step]:
 *   - wrapped in [withContext](NonCancellable) so the webhook cannot be
 *     cancelled mid-flight,
 *   - clears `isProcessing` and tracks `onboarding_hook_completed` with the
 *     result and duration,
 *   - hands the result to [handleHookResult].
 */
internal suspend fun runOnboardingHook(
    flow: OnboardingFlowConfig,
    step: OnboardingStep,
    data: Map<String, Any>,
    responses: SnapshotStateMap<String, Any>,
    hookConfig: StepHookConfig,
    startTime: Long,
    currentIndex: MutableIntState,
    eventTracker: EventTracker,
    isProcessing: MutableState<Boolean>,
    hostView: View,
    hapticConfig: HapticConfig,
    navigationHistory: SnapshotStateList<String>,
    onFlowCompleted: (Map<String, Any>) -> Unit,
    activityCtx: Context,
    advanceOrCompleteRef: Ref.ObjectRef<() -> Unit>,
    errorMessage: MutableState<String?>,
    showError: MutableState<Boolean>,
    successMessage: MutableState<String?>,
    showSuccess: MutableState<Boolean>,
) {
    // Because this block ignores cancellation, the state writes and `handleHookResult` below still
    // run even if the calling coroutine is cancelled while the webhook is in flight.
    withContext(NonCancellable) {
        // `responses.toMap()` hands the webhook a plain copy, so edits to the live snapshot map
        // during the call do not change the payload.
        val result: StepAdvanceResult = executeWebhook(
            flow,
            step,
            data,
            responses.toMap(),
            hookConfig,
            currentIndex.intValue,
            0,
            OnboardingFlowHostRetryTracker(step, flow, eventTracker),
            { errorType, errorMsg ->
                trackHookEvent(flow, eventTracker, "onboarding_hook_error", step, mapOf(
                    "hook_type" to "server",
                    "error_type" to errorType,
                    "error_message" to errorMsg,
                ))
            },
        )
        // Measured after the webhook returns, e.g. `startTime` 1000 and now 1450 give 450 ms.
        val durationMs = System.currentTimeMillis() - startTime
        // The flag is reset before the result is handled, so the spinner is cleared whichever
        // outcome follows.
        isProcessing.value = false
        trackHookEvent(flow, eventTracker, "onboarding_hook_completed", step, mapOf(
            "hook_type" to "server",
            "result" to resultName(result),
            "duration_ms" to durationMs,
        ))
        handleHookResult(
            hostView,
            hapticConfig,
            flow,
            responses,
            navigationHistory,
            onFlowCompleted,
            eventTracker,
            currentIndex,
            activityCtx,
            advanceOrCompleteRef,
            errorMessage,
            showError,
            successMessage,
            showSuccess,
            result,
            step,
        )
    }
}
