/*
 * Builds a screen variant's optional overrides of sections, presentation, transition, background
 * and trigger rules from a loosely typed map, passing nested maps to each type's own fromMap.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.core.UnifiedTriggerRules
import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

@Immutable
internal data class ScreenVariantOverride(
    val sections: ImmutableList<ScreenSection>? = null,
    val presentation: String? = null,
    val transition: String? = null,
    val background: BackgroundConfig? = null,
    val triggerRules: UnifiedTriggerRules? = null
) {
    companion object {
        fun fromMap(data: Map<String, Any?>): ScreenVariantOverride {
            // Unlike the other keys, each list element is cast without a safe check, so a non-map
            // or null element throws instead of being skipped.
            val sections = (data["sections"] as? List<*>)?.map {
                ScreenSection.fromMap(it as Map<String, Any?>)
            }?.toImmutableList()
            // A missing key or a value of another type gives null here rather than an error.
            val presentation = data["presentation"] as? String
            val transition = data["transition"] as? String
            val background = (data["background"] as? Map<String, Any?>)?.let {
                BackgroundConfig.fromMap(it)
            }
            val triggerRules = (data["trigger_rules"] as? Map<String, Any?>)?.let {
                UnifiedTriggerRules.fromMap(it)
            }
            return ScreenVariantOverride(sections, presentation, transition, background, triggerRules)
        }
    }
}
