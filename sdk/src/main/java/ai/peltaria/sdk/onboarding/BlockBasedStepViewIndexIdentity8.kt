package ai.peltaria.sdk.onboarding

/**
 * Second identity mapping; also returns the index unchanged, 0 to 0.
 */
internal object BlockBasedStepViewOtherIndexIdentity : (Int) -> Int {
    override fun invoke(index: Int) = index
}
