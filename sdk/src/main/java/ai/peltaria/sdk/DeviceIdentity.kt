package ai.peltaria.sdk

/**
 * Represents the identity of a device/user.
 */
internal data class DeviceIdentity(
    val anonId: String,
    val userId: String? = null,
    val traits: Map<String, Any>? = null
)
