/*
 * Replaces the manager's flags with those parsed from a mega-doc map, caches them as JSON under
 * "flags", then notifies change listeners.
 */
package ai.peltaria.sdk.config

import org.json.JSONObject

internal class FlagsMegaDocParser(
    private val manager: RemoteConfigManager
) : (Map<String, Any?>) -> Unit {
    override fun invoke(data: Map<String, Any?>) {
        // Takes a nested "flags" map when present, else the map itself, and drops entries whose
        // flagRawValue is null.
        @Suppress("UNCHECKED_CAST")
        val unwrapped = (data["flags"] as? Map<String, Any?>) ?: data
        manager.flags = unwrapped.mapNotNull { (k, v) ->
            manager.flagRawValue(v)?.let { k to it }
        }.toMap()
        manager.cacheData("flags", JSONObject(manager.flags as Map<*, *>).toString())
        manager.notifyChangeListeners()
    }
}
