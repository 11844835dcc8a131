package ai.peltaria.sdk

/** Name of the identify system event. */
internal const val IDENTIFY_EVENT = "identify"

/** Build an identify event's properties: `{user_id, anon_id[, previous_user_id][,
 *  traits]}`. `anon_id` is always present (empty when unknown);
 *  `previous_user_id` is only added when it differs from [userId]. */
internal fun buildIdentifyProps(
    userId: String,
    previousAnonId: String?,
    previousUserId: String?,
    traits: Map<String, Any?>?,
): Map<String, Any?> {
    // anon_id is written as an empty string when unknown, so the key is present in every identify
    // event.
    val props = mutableMapOf<String, Any?>(
        "user_id" to userId,
        "anon_id" to (previousAnonId ?: ""),
    )
    // A repeat identify with the same id omits previous_user_id, so the field appears only on an
    // actual user switch.
    if (previousUserId != null && previousUserId != userId) {
        props["previous_user_id"] = previousUserId
    }
    // A null traits map leaves the key out entirely instead of storing null.
    if (traits != null) props["traits"] = traits
    // Example: identify("u2") after "u1", anon id "a", no traits gives {user_id=u2, anon_id=a,
    // previous_user_id=u1}, keys in that order.
    return props
}
