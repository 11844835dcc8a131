package ai.peltaria.sdk

/**
 * Log message for an event dropped because the pre-init buffer is full.
 */
internal class DroppedEventMessage(
    private val event: String,
) : () -> String {
    /**
     * Built only when invoked, so the string is not formatted unless logged.
     */
    override fun invoke(): String = "Pre-init event buffer full; dropping '$event'"
}
