package ai.peltaria.sdk.config

import org.json.JSONObject

/**
 * Runs with the index's keys before any flag item is fetched.
 */
internal class FlagsIndexPruner(
    private val manager: RemoteConfigManager
) : (Set<String>) -> Unit {
    /**
     * Flags whose keys are absent from the new set are removed; an empty set clears every flag.
     */
    override fun invoke(keys: Set<String>) {
        // Prune manager.flags to the new key set.
        manager.flags = manager.flags.filterKeys { it in keys }
        // Re-cache the pruned flags.
        try {
            // The flags are written under the same "flags" key that the init reads back.
            manager.cacheData("flags", JSONObject(manager.flags as Map<*, *>).toString())
        } catch (_: Exception) { /* cache write is best-effort */ }
        // Listeners are notified even when the cache write fails.
        manager.notifyChangeListeners()
    }
}
