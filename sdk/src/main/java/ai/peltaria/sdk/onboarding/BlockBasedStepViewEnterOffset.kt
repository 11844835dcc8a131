package ai.peltaria.sdk.onboarding

/**
 * Gate message slides in from below: offset equals the full height.
 */
internal object BlockBasedStepViewEnterOffset : (Int) -> Int {
    /**
     * A positive full height starts the message below its bounds; for example, a 200 px message
     * starts 200 px down.
     */
    override fun invoke(fullHeight: Int) = fullHeight
}
