/*
 * Builds the flow's Compose UI by handing OnboardingFlowHost the activity's view model, delegate
 * and event tracker, plus callback objects that forward step and flow events to that view model.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.Composable

/**
 * Composable content that wires the flow host with the ViewModel.
 */
internal class OnboardingFlowContent(
    private val activity: OnboardingActivity,
    private val flow: OnboardingFlowConfig,
    private val isDark: Boolean
) {
    @Composable
    operator fun invoke() {
        val vm = activity.viewModel
        val delegate = activity.viewModel.delegate
        val eventTracker = activity.viewModel.eventTracker
        // New callback objects are built on each recomposition; only the completion and dismissal
        // callbacks also clean up the activity.
        OnboardingFlowHost(
            flow = flow,
            viewModel = vm,
            delegate = delegate,
            tracker = eventTracker,
            onStepChanged = StepChangedCallback(activity),
            onStepCompleted = StepCompletedCallback(activity),
            onStepSkipped = StepSkippedCallback(activity),
            onFlowCompleted = FlowCompletedCallback(activity),
            onFlowDismissed = FlowDismissedCallback(activity),
            isDark = isDark
        )
    }
}
