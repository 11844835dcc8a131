package ai.peltaria.sdk

/**
 * Warning message when the pre-init buffer is full and the
 * given event is dropped.
 */
internal class PreInitDropMessage(private val event: String) : (() -> String) {
    /**
     * The event name is quoted so that empty or spaced names stay visible in the log.
     */
    override fun invoke(): String = "Pre-init event buffer full; dropping '$event'"
}
