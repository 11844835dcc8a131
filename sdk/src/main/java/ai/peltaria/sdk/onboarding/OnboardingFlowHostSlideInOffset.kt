/*
 * Returns the full width, so content enters from the right.
 */
package ai.peltaria.sdk.onboarding

internal object OnboardingFlowHostSlideInOffset : (Int) -> Int {
    override fun invoke(w: Int) = w
}
