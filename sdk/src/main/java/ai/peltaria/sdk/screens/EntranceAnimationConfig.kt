/*
 * Holds an entrance animation's type, timing, easing and spring damping, built from a loosely
 * typed map with snake_case keys.
 */
package ai.peltaria.sdk.screens

internal data class EntranceAnimationConfig(
    val type: String,
    val durationMs: Int? = null,
    val delayMs: Int? = null,
    val easing: String? = null,
    val springDamping: Double? = null,
) {
    companion object {
        /**
         * Numbers of any kind are narrowed, so 250.7 becomes 250; a missing or non-string "type"
         * becomes "none", and other absent or wrongly typed keys stay null.
         */
        fun fromMap(data: Map<String, Any?>): EntranceAnimationConfig {
            return EntranceAnimationConfig(
                type = data["type"] as? String ?: "none",
                durationMs = (data["duration_ms"] as? Number)?.toInt(),
                delayMs = (data["delay_ms"] as? Number)?.toInt(),
                easing = data["easing"] as? String,
                springDamping = (data["spring_damping"] as? Number)?.toDouble(),
            )
        }
    }
}
