/*
 * Decodes a push notification map into typed fields, building each action through
 * PeltaRiaPushAction.fromMap.
 */
package ai.peltaria.sdk.generated

data class PeltaRiaPushPayload(
    val pushId: String,
    val title: String,
    val body: String?,
    val imageUrl: String?,
    val actions: List<PeltaRiaPushAction>?
) {
    companion object {
        /**
         * push_id and title are required and throw when missing or not strings; a missing or
         * non-list actions value yields null.
         */
        fun fromMap(map: Map<String, Any?>): PeltaRiaPushPayload = PeltaRiaPushPayload(
            pushId = (map["push_id"] as? String)!!,
            title = (map["title"] as? String)!!,
            body = map["body"] as? String,
            imageUrl = map["image_url"] as? String,
            actions = (map["actions"] as? List<*>)?.mapNotNull {
                // The generic cast is unchecked, so any map is accepted whatever its key types.
                val item = it as? Map<String, Any?>
                // Non-map entries in "actions" are skipped; a malformed map still throws from
                // PeltaRiaPushAction.fromMap.
                item?.let { PeltaRiaPushAction.fromMap(it) }
            }
        )
    }
}
