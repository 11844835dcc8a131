package ai.peltaria.sdk

import ai.peltaria.sdk.config.RemoteConfigManager

class RemoteConfigModule {

    /**
     * While null, get returns null, getAll returns an empty map, and refresh does nothing.
     */
    internal var manager: RemoteConfigManager? = null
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
        // A callback registered while manager is null is stored but never attached to a manager
        // here.
        manager?.addChangeListener(callback)
    }
}
