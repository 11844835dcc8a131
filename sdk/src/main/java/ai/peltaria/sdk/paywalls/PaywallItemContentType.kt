package ai.peltaria.sdk.paywalls

/** Content type for each indexed item; items carry no content type. */
class PaywallItemContentType(private val items: List<*>) : (Int) -> Any? {
    /**
     * Indexing still throws for an index out of range, although the result is always null.
     */
    override operator fun invoke(index: Int): Any? {
        // The item is read only so that an index out of range still throws.
        val item = items[index]
        // Every item shares the null content type, so any item may reuse another's composition.
        return null
    }
}
