/*
 * Gives the content type of the item at an index by fetching that item from the list and passing
 * it to the content-type function.
 */
package ai.peltaria.sdk.onboarding

class ItemContentTypeAtIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
