/*
 * Builds a ScreenSection from a loosely typed config map, handing each optional nested block to
 * that block's own fromMap. A missing or wrongly typed value never throws here: id and type fall
 * back to empty strings, data falls back to an empty map, and style, visibility, animation and
 * a11y fall back to null.
 */
package ai.peltaria.sdk.screens

import androidx.compose.runtime.Stable

// ============================================================================
// Screen Config Models
// ============================================================================

/**
 * Screen section.
 */
@Stable
internal data class ScreenSection(
    val id: String,
    val type: String,
    val data: Map<String, Any>,
    val style: SectionStyle? = null,
    val visibilityCondition: VisibilityConditionConfig? = null,
    val entranceAnimation: EntranceAnimationConfig? = null,
    // Accessibility overrides for the section.
    val a11y: AccessibilityConfig? = null,
) {
    companion object {
        fun fromMap(data: Map<String, Any?>): ScreenSection {
            val id = data["id"] as? String ?: ""
            val type = data["type"] as? String ?: ""
            // The safe cast checks only that the value is a Map, not its key or value types, so a
            // map with non-String keys still passes.
            @Suppress("UNCHECKED_CAST")
            val sectionData = data["data"] as? Map<String, Any> ?: emptyMap()

            @Suppress("UNCHECKED_CAST")
            val styleMap = data["style"] as? Map<String, Any>
            // Only a missing or non-map value leaves style null; any map present is handed on to
            // be parsed.
            val style = styleMap?.let { SectionStyle.fromMap(it) }

            @Suppress("UNCHECKED_CAST")
            val visMap = data["visibility_condition"] as? Map<String, Any>
            val visCondition = visMap?.let { VisibilityConditionConfig.fromMap(it) }

            @Suppress("UNCHECKED_CAST")
            val animMap = data["entrance_animation"] as? Map<String, Any>
            val animation = animMap?.let { EntranceAnimationConfig.fromMap(it) }

            @Suppress("UNCHECKED_CAST")
            val a11yMap = data["a11y"] as? Map<String, Any>
            val a11y = a11yMap?.let { AccessibilityConfig.fromMap(it) }

            // Arguments are positional, so their order must match the constructor's parameter
            // order.
            return ScreenSection(id, type, sectionData, style, visCondition, animation, a11y)
        }
    }
}
