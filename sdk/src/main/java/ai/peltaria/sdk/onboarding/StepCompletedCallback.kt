/*
 * Forwards a step completion and its optional responses to the view model's listener, doing
 * nothing when none is set.
 */
package ai.peltaria.sdk.onboarding

/**
 * onStepCompleted callback.
 */
internal class StepCompletedCallback(
    private val activity: OnboardingActivity
) : (String, Int, Map<String, Any?>?) -> Unit {
    override fun invoke(stepId: String, index: Int, responses: Map<String, Any?>?) {
        activity.viewModel.onStepCompleted?.invoke(stepId, index, responses)
    }
}
