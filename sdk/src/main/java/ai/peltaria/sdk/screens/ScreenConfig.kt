package ai.peltaria.sdk.screens

import ai.peltaria.sdk.core.TemplateEngine

/**
 * A screen of the remote config (`screens` items): its sections, background and close button. An
 * experiment may change it: [variants] holds an override per variant id of [experimentId].
 */
@Suppress("UNCHECKED_CAST")
internal data class ScreenConfig(
    val id: String,
    val name: String,
    val sections: List<ScreenSection>,
    val background: BackgroundConfig? = null,
    val dismiss: DismissConfig = DismissConfig(),
    val experimentId: String? = null,
    val variants: Map<String, ScreenVariantOverride> = emptyMap(),
) {
    /** The screen with the override's sections and background, where it sets them. */
    fun applying(override: ScreenVariantOverride): ScreenConfig =
        copy(sections = override.sections ?: sections, background = override.background ?: background)

    /**
     * The name falls back to the id, and a missing dismiss map gives the default DismissConfig. A
     * variant is dropped when its key isn't a String, its value isn't a map, or its parsing
     * throws.
     */
    companion object {
        /** Never throws: a section that is no map is skipped, a variant that can't be read is dropped. */
        fun fromMap(id: String, data: Map<String, Any?>): ScreenConfig = ScreenConfig(
            id = id,
            name = data["name"] as? String ?: id,
            sections = (data["sections"] as? List<*>).orEmpty().mapNotNull { (it as? Map<String, Any?>)?.let(ScreenSection::fromMap) },
            background = (data["background"] as? Map<String, Any?>)?.let(BackgroundConfig::fromMap),
            dismiss = (data["dismiss"] as? Map<String, Any>)?.let(DismissConfig::fromMap) ?: DismissConfig(),
            experimentId = data["experiment_id"] as? String,
            variants = (data["variants"] as? Map<*, *>).orEmpty().mapNotNull { (variant, override) ->
                runCatching { variant as String to ScreenVariantOverride.fromMap(override as Map<String, Any?>) }.getOrNull()
            }.toMap(),
        )
    }
}

/** A flow of the remote config (`flows` items): the ids of its screens, shown in order. */
internal data class FlowConfig(val name: String, val screens: List<String>) {
    companion object {
        /**
         * Ids that aren't strings are dropped and the rest keep their order. An empty list is
         * allowed here; showFlow rejects it.
         */
        fun fromMap(id: String, data: Map<String, Any?>): FlowConfig = FlowConfig(
            name = data["name"] as? String ?: id,
            screens = (data["screens"] as? List<*>).orEmpty().filterIsInstance<String>(),
        )
    }
}

/**
 * How a screen ended: [dismissed] when the user closed it (close button, back, a dismiss or back
 * action) rather than going on with a "next" action; [durationMs] from its presentation.
 */
data class ScreenResult(val screenId: String, val dismissed: Boolean = false, val durationMs: Int = 0)

/** How a flow ended: [completed] when its last screen went on, [screensViewed] counting the screens shown. */
data class FlowResult(val completed: Boolean, val screensViewed: Int, val durationMs: Int)

/** The navigation interceptor's answer (see [allowNavigation]). */
internal enum class InterceptionResult { Allow }

/** What a section renderer gets from its screen: [runAction] runs one of the section's action maps. */
internal class SectionContext(val runAction: (Map<String, Any>) -> Unit)

/** An action of a section's button, by its `type`; a type it doesn't know, or one missing its target, is [Custom]. */
sealed class SectionAction {
    data object Next : SectionAction()
    data object Back : SectionAction()
    data object Dismiss : SectionAction()
    data class Navigate(val screenId: String) : SectionAction()
    data class OpenURL(val url: String) : SectionAction()
    data class OpenWebview(val url: String) : SectionAction()
    data class DeepLink(val url: String) : SectionAction()
    data object OpenAppSettings : SectionAction()
    data class Share(val text: String) : SectionAction()
    data class ShowScreen(val id: String) : SectionAction()
    data class ShowPaywall(val id: String?) : SectionAction()
    data class ShowSurvey(val id: String?) : SectionAction()
    data class SubmitForm(val data: Map<String, Any?>) : SectionAction()
    data class Track(val event: String, val properties: Map<String, Any?>?) : SectionAction()
    data class Haptic(val type: String?) : SectionAction()
    data object Custom : SectionAction()

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun fromMap(data: Map<String, Any?>): SectionAction {
            // A key counts only when it holds a string; a number or other value at that key reads
            // as absent.
            val text = { key: String -> data[key] as? String }
            // A branch that needs a target yields null when it is missing, and the trailing ?:
            // turns that null, like an unknown type, into Custom. ShowPaywall, ShowSurvey and
            // Haptic take a null id, and submit_form with no map sends an empty one.
            return when (data["type"]) {
                "next" -> Next
                "back" -> Back
                "dismiss" -> Dismiss
                "navigate" -> text("screen_id")?.let(::Navigate)
                "open_url" -> text("url")?.let(::OpenURL)
                "open_webview" -> text("url")?.let(::OpenWebview)
                "deep_link" -> text("url")?.let(::DeepLink)
                "open_app_settings" -> OpenAppSettings
                "share" -> text("text")?.let(::Share)
                "show_screen" -> text("screen_id")?.let(::ShowScreen)
                "show_paywall" -> ShowPaywall(text("paywall_id"))
                "show_survey" -> ShowSurvey(text("survey_id"))
                "submit_form" -> SubmitForm(data["data"] as? Map<String, Any?> ?: emptyMap())
                "track" -> text("event")?.let { Track(it, data["properties"] as? Map<String, Any?>) }
                "haptic" -> Haptic(text("haptic_type"))
                else -> null
            } ?: Custom
        }
    }
}

/** A section's own look: its background colour, inner padding and corner radius. */
internal data class SectionStyle(val backgroundColor: String? = null, val padding: Float? = null, val cornerRadius: Float? = null) {
    companion object {
        /**
         * Any Number is widened to Float, while a numeric string such as "12" counts as absent.
         */
        fun fromMap(data: Map<String, Any?>): SectionStyle = SectionStyle(
            backgroundColor = data["background_color"] as? String,
            padding = (data["padding"] as? Number)?.toFloat(),
            cornerRadius = (data["corner_radius"] as? Number)?.toFloat(),
        )
    }
}

/**
 * Shows a section only when the value at [field], a path of the placeholders' values such as
 * "user.plan", meets [operator] ("equals", "not_equals", "exists", "not_exists") with [value].
 * An unknown operator counts as "equals".
 */
internal data class VisibilityConditionConfig(val field: String, val operator: String, val value: Any?) {
    fun isMet(): Boolean {
        // Resolved on each call rather than cached, so every check reads the current values.
        val actual = TemplateEngine.buildContext().resolve(field)
        // Both sides compare as strings, so the number 1 equals "1" but 1.0 does not, since it
        // reads "1.0". With both sides null, "equals" holds and "not_equals" fails.
        return when (operator) {
            "not_equals" -> actual?.toString() != value?.toString()
            "exists" -> actual != null
            "not_exists" -> actual == null
            else -> actual?.toString() == value?.toString()
        }
    }

    companion object {
        /**
         * A missing field becomes an empty path. A missing operator means "equals", so a condition
         * with only field and value checks equality.
         */
        fun fromMap(data: Map<String, Any?>): VisibilityConditionConfig = VisibilityConditionConfig(
            field = data["field"] as? String ?: "",
            operator = data["operator"] as? String ?: "equals",
            value = data["value"],
        )
    }
}

/** The label that screen readers read for the whole section. */
internal data class AccessibilityConfig(val label: String? = null) {
    companion object {
        fun fromMap(data: Map<String, Any?>): AccessibilityConfig = AccessibilityConfig(data["label"] as? String)
    }
}

/** A screen's background: a colour, with an image over it when set. */
internal data class BackgroundConfig(val color: String? = null, val imageUrl: String? = null) {
    companion object {
        fun fromMap(data: Map<String, Any?>): BackgroundConfig =
            BackgroundConfig(color = data["color"] as? String, imageUrl = data["image_url"] as? String)
    }
}
