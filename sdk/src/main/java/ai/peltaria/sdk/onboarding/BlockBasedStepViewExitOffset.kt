package ai.peltaria.sdk.onboarding

/**
 * Gate message slides out downwards: offset equals the full height.
 */
internal object BlockBasedStepViewExitOffset : (Int) -> Int {
    /**
     * Returning the full height moves the message entirely below its bounds; for example, a 200 px
     * message ends 200 px down.
     */
    override fun invoke(fullHeight: Int) = fullHeight
}
