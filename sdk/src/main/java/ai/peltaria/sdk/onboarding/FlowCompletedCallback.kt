package ai.peltaria.sdk.onboarding

/**
 * onFlowCompleted callback.
 * Cleans up the activity after completion.
 */
internal class FlowCompletedCallback(
    private val activity: OnboardingActivity
) : (Map<String, Any?>) -> Unit {
    override fun invoke(responses: Map<String, Any?>) {
        activity.viewModel.onFlowCompleted?.invoke(responses)
        // Cleanup runs after the listener returns, even when no listener is set.
        activity.cleanup()
    }
}
