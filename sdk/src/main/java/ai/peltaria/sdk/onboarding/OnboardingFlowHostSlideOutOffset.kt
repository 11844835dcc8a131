/*
 * Negated width, so content exits off the left edge.
 */
package ai.peltaria.sdk.onboarding

internal object OnboardingFlowHostSlideOutOffset : (Int) -> Int {
    override fun invoke(w: Int) = -w
}
