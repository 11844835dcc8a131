/*
 * Holds dismiss settings that are built directly or parsed from a loosely typed map.
 */
package ai.peltaria.sdk.screens

data class DismissConfig(
    val enabled: Boolean = true,
    val style: String? = "x_button",
    val position: String? = "top_right",
) {
    companion object {
        /**
         * If enabled is missing or not a Boolean, it becomes true; a missing or non-String style
         * or position becomes null instead of the constructor default.
         */
        fun fromMap(data: Map<String, Any>): DismissConfig = DismissConfig(
            enabled = data["enabled"] as? Boolean ?: true,
            style = data["style"] as? String,
            position = data["position"] as? String,
        )
    }
}
