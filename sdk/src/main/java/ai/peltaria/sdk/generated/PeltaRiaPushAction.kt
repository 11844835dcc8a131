/*
 * Describes one push action button parsed from a string-keyed map.
 */
package ai.peltaria.sdk.generated

data class PeltaRiaPushAction(
    val id: String,
    val label: String,
    val actionType: String,
    val actionValue: String?
) {
    companion object {
        /**
         * A missing or non-string id, label or action_type throws NullPointerException, while
         * action_value just becomes null.
         */
        fun fromMap(map: Map<String, Any?>): PeltaRiaPushAction = PeltaRiaPushAction(
            id = (map["id"] as? String)!!,
            label = (map["label"] as? String)!!,
            actionType = (map["action_type"] as? String)!!,
            actionValue = map["action_value"] as? String
        )
    }
}
