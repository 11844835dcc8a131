/*
 * Converts the remote config's onboarding flow maps into typed flow, step, option, field, block,
 * hook and settings objects. parseFlow sends each entry of data["steps"] through parseStep, which
 * hands its nested lists to parseField, parseBlock and parseHook; parseInputOptionList is a
 * separate entry point for option lists and also reuses parseBlock. Every nested list first passes
 * through maps, which drops entries that are not maps, and optional lists that end up empty are
 * stored as null through immutableOrNull. The object holds no state, so its methods can be called
 * in any order.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.feedback.QuestionOption
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Turns the remote config's onboarding flows (raw maps) into [OnboardingFlowConfig]. Odd input never
 * throws: an item without its id or with a value of the wrong type is left out.
 */
@Suppress("UNCHECKED_CAST")
internal object OnboardingConfigParser {
    /** The flow [id]; null when it has no step to show. */
    fun parseFlow(id: String, data: Map<String, Any?>): OnboardingFlowConfig? {
        // parseStep drops steps without a string id, so a missing or non-list "steps", or steps
        // that all lack ids, leave this empty and make the flow null.
        val steps = maps(data["steps"]).mapNotNull(::parseStep)
        if (steps.isEmpty()) return null
        // Fallbacks: name defaults to the flow id, and version defaults to 1 when it is missing or
        // not a number (a string "2" also gives 1); a number such as 2.7 is truncated to 2 by
        // toInt.
        return OnboardingFlowConfig(
            id = id,
            name = data["name"] as? String ?: id,
            version = (data["version"] as? Number)?.toInt() ?: 1,
            steps = steps.toImmutableList(),
            settings = parseSettings(data["settings"] as? Map<String, Any?> ?: emptyMap()),
        )
    }

    /** Options given as maps; an option needs its value (or id), its label defaults to the value. */
    fun parseInputOptionList(list: List<*>): List<InputOption> = maps(list).mapNotNull { m ->
        val value = m["value"] as? String ?: m["id"] as? String ?: return@mapNotNull null
        // Reads a key as text; a missing or wrong-typed value gives null, which the optional
        // properties keep.
        val s = { key: String -> m[key] as? String }
        // Reads any Number as Double, so an Int 18 for title_font_size becomes 18.0, while a
        // string "18" becomes null.
        val d = { key: String -> (m[key] as? Number)?.toDouble() }
        // label falls back to the value; sheet_blocks go through parseBlock, so each one needs an
        // id and a type, and an empty result is stored as null; a badge is kept only when it has
        // text.
        InputOption(
            value = value, label = s("label") ?: value, image_url = s("image_url"), id = s("id"), icon = s("icon"),
            selected_image_url = s("selected_image_url"), unselected_image_url = s("unselected_image_url"),
            category = s("category"), sheet_blocks = maps(m["sheet_blocks"]).mapNotNull(::parseBlock).immutableOrNull(),
            subtitle = s("subtitle"), title_color = s("title_color"), subtitle_color = s("subtitle_color"),
            title_font_size = d("title_font_size"), subtitle_font_size = d("subtitle_font_size"),
            title_font_weight = s("title_font_weight"), selected_icon = s("selected_icon"), unselected_icon = s("unselected_icon"),
            image_overlay_color = s("image_overlay_color"), image_overlay_opacity = d("image_overlay_opacity"),
            selected_image_overlay_color = s("selected_image_overlay_color"),
            selected_image_overlay_opacity = d("selected_image_overlay_opacity"), image_shape = s("image_shape"),
            border_color = s("border_color"), selected_border_color = s("selected_border_color"), bg_color = s("bg_color"),
            selected_bg_color = s("selected_bg_color"), selected_text_color = s("selected_text_color"),
            cell_alignment = s("cell_alignment"), leading_text = s("leading_text"), trailing_text = s("trailing_text"),
            text_alignment = s("text_alignment"),
            badge = (m["badge"] as? Map<String, Any?>)?.let { b ->
                (b["text"] as? String)?.let { OptionBadge(it, b["bg_color"] as? String, b["text_color"] as? String) }
            },
        )
    }

    /**
     * Each step needs a string id. A missing or non-map config becomes an empty map, which leaves
     * every StepConfig property null.
     */
    private fun parseStep(m: Map<String, Any?>): OnboardingStep? {
        val id = m["id"] as? String ?: return null
        val c = m["config"] as? Map<String, Any?> ?: emptyMap()
        val config = StepConfig(
            title = c["title"] as? String,
            subtitle = c["subtitle"] as? String,
            image_url = c["image_url"] as? String,
            cta_text = c["cta_text"] as? String,
            skip_enabled = c["skip_enabled"] as? Boolean,
            options = maps(c["options"]).mapNotNull { o ->
                val optionId = o["id"] as? String ?: return@mapNotNull null
                // An option's text falls back to its id; an option without an id is dropped. For
                // next_step_rules, conditions keep only their non-null values so the cast to
                // Map<String, Any> holds, and a rule without a target_step_id is dropped.
                QuestionOption(optionId, o["text"] as? String ?: optionId, o["icon"] as? String)
            }.immutableOrNull(),
            selection_mode = SelectionMode.entries.firstOrNull { it.name.equals(c["selection_mode"] as? String, ignoreCase = true) },
            items = maps(c["items"]).mapNotNull { i ->
                ValuePropItem(i["title"] as? String ?: return@mapNotNull null, i["subtitle"] as? String, i["icon"] as? String)
            }.immutableOrNull(),
            fields = maps(c["fields"]).mapNotNull(::parseField).immutableOrNull(),
            content_blocks = maps(c["content_blocks"]).mapNotNull(::parseBlock).immutableOrNull(),
            next_step_rules = maps(c["next_step_rules"]).mapNotNull { r ->
                NextStepRule(
                    condition = r["condition"],
                    conditions = maps(r["conditions"]).map { it.filterValues { v -> v != null } as Map<String, Any> }.immutableOrNull(),
                    logic = r["logic"] as? String,
                    target_step_id = r["target_step_id"] as? String ?: return@mapNotNull null,
                )
            }.immutableOrNull(),
            progress_color = c["progress_color"] as? String,
            chat_config = (c["chat_config"] as? Map<String, Any?>)?.let(ChatConfig::fromMap),
        )
        // The raw type value goes to OnboardingStepType.from as it is. If parseHook rejects the
        // hook, the step is kept with no hook rather than being dropped.
        return OnboardingStep(id, OnboardingStepType.from(m["type"]), config, (m["hook"] as? Map<String, Any?>)?.let(::parseHook))
    }

    // A server hook needs its URL; any other type than client or server is left out.
    private fun parseHook(m: Map<String, Any?>): StepHookConfig? {
        // A hook whose type is missing or not a string is dropped.
        val type = m["type"] as? String ?: return null
        val url = m["webhook_url"] as? String
        // Only two shapes pass: type "client" with or without a URL, and type "server" with a URL.
        // For example, {type: "server"} and {type: "email", webhook_url: ...} both return null.
        if (type != "client" && (type != "server" || url == null)) return null
        // timeout_ms and retry_count are truncated to Int; a missing or non-numeric value stays
        // null.
        return StepHookConfig(type, url, (m["timeout_ms"] as? Number)?.toInt(), (m["retry_count"] as? Number)?.toInt())
    }

    /**
     * The `?: return null` inside the argument list returns from parseBlock before the block is
     * built, so a block missing its id or type is dropped. field_config drops null values, which
     * is what makes the cast to Map<String, Any> hold.
     */
    private fun parseBlock(m: Map<String, Any?>): ContentBlock? = ContentBlock(
        id = m["id"] as? String ?: return null,
        type = m["type"] as? String ?: return null,
        label = m["label"] as? String,
        field_id = m["field_id"] as? String,
        field_label = m["field_label"] as? String,
        field_required = m["field_required"] as? Boolean,
        field_config = (m["field_config"] as? Map<String, Any?>)?.filterValues { it != null } as Map<String, Any>?,
        field_style = (m["field_style"] as? Map<String, Any?>)?.let { s ->
            FormFieldStyle(
                (s["corner_radius"] as? Number)?.toDouble(), s["border_color"] as? String, s["text_color"] as? String,
                s["bg_color"] as? String,
            )
        },
        accent_color = m["accent_color"] as? String,
        bg_color = m["bg_color"] as? String,
        button_corner_radius = (m["button_corner_radius"] as? Number)?.toDouble(),
    )

    /**
     * A field needs a string id, and a type that FormFieldType.from maps to a non-null value;
     * otherwise the field is dropped. label falls back to the id, and required defaults to false.
     */
    private fun parseField(m: Map<String, Any?>): FormField? {
        val id = m["id"] as? String ?: return null
        val v = m["validation"] as? Map<String, Any?>
        // depends_on needs a string field_id. Its value is turned into text with toString, so a
        // numeric 3 becomes "3", true becomes "true", and a missing value stays null.
        val dependency = m["depends_on"] as? Map<String, Any?>
        return FormField(
            id = id,
            type = FormFieldType.from(m["type"]) ?: return null,
            label = m["label"] as? String ?: id,
            placeholder = m["placeholder"] as? String,
            required = m["required"] as? Boolean ?: false,
            validation = v?.let {
                // Arguments are positional: pattern, min_length, max_length, then message. Lengths
                // are truncated to Int.
                FormFieldValidation(
                    it["pattern"] as? String, (it["min_length"] as? Number)?.toInt(), (it["max_length"] as? Number)?.toInt(),
                    it["message"] as? String,
                )
            },
            options = maps(m["options"]).mapNotNull { o ->
                val value = o["value"] as? String ?: return@mapNotNull null
                // An option's label falls back to its value; an option without a string value is
                // dropped.
                FormFieldOption(value, o["label"] as? String ?: value)
            }.immutableOrNull(),
            depends_on = (dependency?.get("field_id") as? String)?.let { FormFieldDependency(it, dependency["value"]?.toString()) },
            config_raw = m["config"] as? Map<String, Any?>,
        )
    }

    /**
     * show_progress and allow_back default to true when they are missing or not Boolean. All other
     * settings stay null, and progress_gradient_colors keeps only its string entries.
     */
    private fun parseSettings(m: Map<String, Any?>): OnboardingSettings {
        val back = m["back_button_style"] as? Map<String, Any?>
        return OnboardingSettings(
            show_progress = m["show_progress"] as? Boolean ?: true,
            allow_back = m["allow_back"] as? Boolean ?: true,
            skip_to_step = m["skip_to_step"] as? String,
            haptic = (m["haptic"] as? Map<String, Any?>)?.let(HapticConfig::fromMap),
            progress_color = m["progress_color"] as? String,
            progress_track_color = m["progress_track_color"] as? String,
            progress_height = (m["progress_height"] as? Number)?.toDouble(),
            progress_gradient_colors = (m["progress_gradient_colors"] as? List<*>)?.filterIsInstance<String>(),
            progress_skip_label = m["progress_skip_label"] as? String,
            back_button_style = back?.let {
                // Arguments are positional: icon_size as Double, then icon_color, then position.
                BackButtonStyle((it["icon_size"] as? Number)?.toDouble(), it["icon_color"] as? String, it["position"] as? String)
            },
            dismiss_allowed = m["dismiss_allowed"] as? Boolean,
            content_padding = (m["content_padding"] as? Number)?.toDouble(),
            block_spacing = (m["block_spacing"] as? Number)?.toDouble(),
        )
    }

    /**
     * A non-list value gives an empty list, and non-map entries are dropped. The cast checks only
     * that an entry is a Map; its key types are not checked at runtime.
     */
    private fun maps(value: Any?): List<Map<String, Any?>> =
        (value as? List<*>).orEmpty().mapNotNull { it as? Map<String, Any?> }

    /**
     * An empty list becomes null, so callers see "none given" and "all entries dropped" the same
     * way.
     */
    private fun <T> List<T>.immutableOrNull(): ImmutableList<T>? = takeIf { it.isNotEmpty() }?.toImmutableList()
}
