/*
 * Gives the key of the item at an index by applying the key function to that item.
 */
package ai.peltaria.sdk.onboarding

class ItemKeyAtIndex<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
