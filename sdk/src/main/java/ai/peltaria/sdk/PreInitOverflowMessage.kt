package ai.peltaria.sdk

/**
 * Warning message when the pre-init buffer overflows and the oldest event is dropped.
 */
internal object PreInitOverflowMessage : (() -> String) {
    /**
     * Unlike PreInitDropMessage, this names no event, because the oldest entry is evicted.
     */
    override fun invoke(): String = "Pre-init event buffer full; dropping oldest"
}
