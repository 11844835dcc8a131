package ai.peltaria.sdk

import ai.peltaria.sdk.config.RemoteConfigManager

class RemoteConfigModule {

    /**
     * While null, get returns null, getAll returns an empty map, and refresh does nothing.
     */
    internal var manager: RemoteConfigManager? = null
        set(value) {
            field = value
            changeCallback?.let { value?.addChangeListener(it) }
        }
    private var changeCallback: ((Map<String, Any>) -> Unit)? = null

    /** Get a remote config value by key. */
    fun get(key: String): Any? = manager?.getConfig(key)

    /** Get all remote config values. */
    fun getAll(): Map<String, Any> = manager?.getAllConfig() ?: emptyMap()

    /** Force refresh remote configs. */
    fun refresh() {
        manager?.fetchConfigs()
    }

    /** Register a callback for when config values change. */
    fun onChanged(callback: (Map<String, Any>) -> Unit) {
        changeCallback = callback
        // A callback registered while manager is null is stored and attached when a manager is set.
        manager?.addChangeListener(callback)
    }
}
