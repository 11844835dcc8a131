/*
 * Wraps the onboarding flow host in a Material theme as a composable lambda, handing it the flow
 * configuration, delegate, tracker and callbacks unchanged; of the activity, only its view model
 * is passed on.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.events.EventTracker
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Composable content for the onboarding Activity.
 */
internal class OnboardingContent(
    private val flow: OnboardingFlowConfig,
    private val delegate: PeltaRiaOnboardingDelegate?,
    private val eventTracker: EventTracker?,
    private val onStepViewed: (String, Int) -> Unit,
    private val onStepCompleted: (String, Int, Map<String, Any>) -> Unit,
    private val onStepSkipped: (String, Int) -> Unit,
    private val onFlowCompleted: (Map<String, Any>) -> Unit,
    private val activity: OnboardingActivity,
    private val onFlowDismissed: (String, Int) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With no arguments, MaterialTheme gives the host the default Material 3 colors,
        // typography and shapes.
        MaterialTheme {
            // The step-viewed callback is wired to the host's step-changed hook.
            OnboardingFlowHost(
                flow = flow,
                delegate = delegate,
                tracker = eventTracker,
                onStepChanged = onStepViewed,
                onStepCompleted = onStepCompleted,
                onStepSkipped = onStepSkipped,
                onFlowCompleted = onFlowCompleted,
                viewModel = activity.viewModel,
                onFlowDismissed = onFlowDismissed,
            )
        }
    }
}
