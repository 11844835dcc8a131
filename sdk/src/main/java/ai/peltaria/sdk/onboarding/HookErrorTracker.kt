/*
 * Serves as a webhook error callback: each call records an onboarding_hook_error event for its
 * step and flow, tagged as a server hook with the error type and message.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.events.EventTracker

/** Tracks server-hook errors. */
internal class HookErrorTracker(
    private val step: OnboardingStep,
    private val flow: OnboardingFlowConfig,
    private val eventTracker: EventTracker,
) : (String, String) -> Unit {
    override fun invoke(errorType: String, errorMsg: String) {
        trackHookEvent(
            flow, eventTracker, "onboarding_hook_error", step,
            mapOf("hook_type" to "server", "error_type" to errorType, "error_message" to errorMsg),
        )
    }
}
