/*
 * Callable that receives a retry attempt number and reports it as an onboarding_hook_retry event
 * for the fixed flow and step.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.events.EventTracker

/** Tracks an onboarding_hook_retry analytics event. */
internal class OnboardingFlowHostRetryTracker(
    private val step: OnboardingStep,
    private val flow: OnboardingFlowConfig,
    private val eventTracker: EventTracker?,
) : (Int) -> Unit {
    override fun invoke(attemptNum: Int) {
        trackHookEvent(
            flow, eventTracker, "onboarding_hook_retry", step,
            mapOf("attempt_number" to attemptNum),
        )
    }
}
