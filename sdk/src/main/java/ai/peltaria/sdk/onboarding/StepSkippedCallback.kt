/*
 * Relays a skipped step's id and index to the view model's optional listener.
 */
package ai.peltaria.sdk.onboarding

/**
 * onStepSkipped callback.
 */
internal class StepSkippedCallback(
    private val activity: OnboardingActivity
) : (String, Int) -> Unit {
    override fun invoke(stepId: String, index: Int) {
        activity.viewModel.onStepSkipped?.invoke(stepId, index)
    }
}
