package ai.peltaria.sdk.onboarding

/**
 * Identity index mapping: returns the index unchanged, so 3 maps to 3.
 */
internal object BlockBasedStepViewIndexIdentity : (Int) -> Int {
    override fun invoke(index: Int) = index
}
