package ai.peltaria.sdk

/**
 * Log message for dropping the oldest buffered pre-init event.
 */
internal object BufferOverflowMessage : () -> String {
    /**
     * Lazily invoked message, so no string work happens unless logged.
     */
    override fun invoke(): String =
        "Pre-init event buffer full; dropping oldest"
}
