package ai.peltaria.sdk

/**
 * Init-status delegate notified when the SDK runs in a degraded state.
 */
interface PeltaRiaInitDelegate {
    /**
     * The default body is empty, so ignoring degraded-state reports needs no override.
     */
    fun onInitDegraded(reason: Throwable) {}
}
