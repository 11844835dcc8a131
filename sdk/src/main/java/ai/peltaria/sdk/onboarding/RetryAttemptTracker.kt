/*
 * Serves as a webhook retry callback: each call records an onboarding_hook_retry event carrying
 * the attempt number, tied to the step and flow given at construction.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.events.EventTracker

/** Tracks each server-hook retry attempt. */
internal class RetryAttemptTracker(
    private val step: OnboardingStep,
    private val flow: OnboardingFlowConfig,
    private val eventTracker: EventTracker,
) : (Int) -> Unit {
    override fun invoke(attemptNum: Int) {
        trackHookEvent(
            flow, eventTracker, "onboarding_hook_retry", step,
            mapOf("attempt_number" to attemptNum),
        )
    }
}
