package ai.peltaria.sdk

/**
 * Internal provider: returns the last-tracked screen name from PeltaRia.lastScreenName.
 */
internal object ScreenNameProvider : (() -> String?) {
    /**
     * Reads PeltaRia on every call, so the latest tracked screen is always returned.
     */
    override fun invoke(): String? = PeltaRia.lastScreenName
}
