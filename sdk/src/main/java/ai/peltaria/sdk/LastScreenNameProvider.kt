package ai.peltaria.sdk

/**
 * Supplies the last recorded screen name without capturing any state.
 */
internal object LastScreenNameProvider : () -> String? {
    /**
     * Reads the current value on every call, so callers never see a stale name.
     */
    override fun invoke(): String? = PeltaRia.lastScreenName
}
