package ai.peltaria.sdk.onboarding

/**
 * onFlowDismissed callback.
 * Cleans up the activity after dismissal.
 */
internal class FlowDismissedCallback(
    private val activity: OnboardingActivity
) : (String, Int) -> Unit {
    override fun invoke(stepId: String, index: Int) {
        activity.viewModel.onFlowDismissed?.invoke(stepId, index)
        // Same order as completion: notify first, then clean up, even with a null listener.
        activity.cleanup()
    }
}
