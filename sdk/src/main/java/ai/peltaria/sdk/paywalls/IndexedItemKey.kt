package ai.peltaria.sdk.paywalls

/** Maps an item index to the key computed from the index and its item. */
fun <T> indexedItemKey(key: (Int, T) -> Any, items: List<T>) = { index: Int ->
    key(index, items[index])
}
