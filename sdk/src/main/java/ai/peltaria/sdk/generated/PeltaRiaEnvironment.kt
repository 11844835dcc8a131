/*
 * Builds an immutable environment record from a server map: fromMap reads each snake_case key,
 * casts it, and passes the results to the constructor.
 */
package ai.peltaria.sdk.generated

/**
 * Environment block parsed from a server-supplied map.
 */
data class PeltaRiaEnvironment(
    val apiBase: String,
    val configBase: String,
    val eventsBase: String,
    val sdkVersion: String,
    val isDev: Boolean,
    val rolloutPercentage: Double?,
    val region: PeltaRiaEnvironmentRegion,
    val featureFlags: List<String>
) {
    companion object {
        // Required keys throw when missing or of the wrong type.
        fun fromMap(map: Map<String, Any?>): PeltaRiaEnvironment {
            // A missing or non-String value makes the safe cast yield null, so !! throws
            // NullPointerException.
            val apiBase = (map["api_base"] as? String)!!
            val configBase = (map["config_base"] as? String)!!
            val eventsBase = (map["events_base"] as? String)!!
            val sdkVersion = (map["sdk_version"] as? String)!!
            val isDev = (map["is_dev"] as? Boolean)!!
            // Optional: a boxed Int such as 50 fails this cast and becomes null.
            val rolloutPercentage = map["rollout_percentage"] as? Double
            // An absent or unrecognised region string, such as "asia", makes fromRaw return null,
            // so !! throws.
            val region = PeltaRiaEnvironmentRegion.fromRaw(map["region"] as? String)!!
            // Non-String elements are silently dropped; a missing or non-list value yields an
            // empty list.
            val featureFlags = (map["feature_flags"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            return PeltaRiaEnvironment(
                apiBase = apiBase,
                configBase = configBase,
                eventsBase = eventsBase,
                sdkVersion = sdkVersion,
                isDev = isDev,
                rolloutPercentage = rolloutPercentage,
                region = region,
                featureFlags = featureFlags
            )
        }
    }
}
