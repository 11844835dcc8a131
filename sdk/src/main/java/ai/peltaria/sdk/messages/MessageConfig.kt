/*
 * Reads the in-app message part of remote config from untyped maps. Each field uses a safe cast,
 * so a value of the wrong type becomes null rather than an error. Only message_type decides
 * whether a message is kept at all. Numbers are taken as any Number and narrowed to Double or Int.
 * The nested maps for the CTA action, haptic and particle effect are parsed by their own fromMap.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.core.ParticleEffect

/**
 * Matched to message_type by name, ignoring case: "modal" and "MODAL" both give MODAL.
 */
enum class MessageType { BANNER, MODAL, FULLSCREEN, TOOLTIP }

/** An in-app message of the remote config: shown when an event named [trigger_event] is tracked. */
data class MessageConfig(
    val message_type: MessageType,
    val content: MessageContent,
    val trigger_event: String? = null,
) {
    companion object {
        /** Null for a message of an unknown type, which no layout could show. */
        @Suppress("UNCHECKED_CAST")
        fun fromMap(data: Map<String, Any?>): MessageConfig? {
            // A missing or non-string message_type compares null against each name, which no name
            // equals, so the message is dropped.
            val type = MessageType.entries.firstOrNull { it.name.equals(data["message_type"] as? String, ignoreCase = true) }
                ?: return null
            // A missing or non-map content still yields a MessageContent with every field null, so
            // a typed message is never dropped for its content.
            val content = MessageContent.fromMap(data["content"] as? Map<String, Any?> ?: emptyMap())
            return MessageConfig(type, content, data["trigger_event"] as? String)
        }
    }
}

/** What a CTA does: `type` names it ("url", "deep_link", "dismiss"); `url` is opened when present. */
data class CTAAction(val type: String? = null, val url: String? = null)

/**
 * Every field is optional; colours, fonts and URLs stay the strings the config sent and are not
 * checked here.
 */
data class MessageContent(
    val title: String? = null,
    val body: String? = null,
    val cta_text: String? = null,
    val cta_action: CTAAction? = null,
    val cta_icon: String? = null,
    val secondary_cta_text: String? = null,
    val secondary_cta_icon: String? = null,
    val dismiss_text: String? = null,
    val title_font_size: Double? = null,
    val body_font_size: Double? = null,
    val font_family: String? = null,
    val text_color: String? = null,
    val button_color: String? = null,
    val background_color: String? = null,
    val corner_radius: Int? = null,
    val button_corner_radius: Int? = null,
    val banner_position: String? = null,
    val auto_dismiss_seconds: Int? = null,
    val image_url: String? = null,
    val lottie_url: String? = null,
    val rive_url: String? = null,
    val video_url: String? = null,
    val video_thumbnail_url: String? = null,
    val haptic: HapticConfig? = null,
    val particle_effect: ParticleEffect? = null,
    val blur_backdrop: Double? = null,
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun fromMap(data: Map<String, Any?>): MessageContent {
            // A value of another type reads as null, not as text: a title sent as the number 5
            // gives null, not "5".
            fun text(key: String) = data[key] as? String
            // Narrowed by the caller; corner_radius 12.7 becomes 12, since toInt truncates.
            fun number(key: String) = data[key] as? Number
            // The keys of the nested map are not checked to be strings, hence the unchecked-cast
            // suppression on fromMap.
            fun map(key: String) = data[key] as? Map<String, Any?>
            return MessageContent(
                title = text("title"),
                body = text("body"),
                cta_text = text("cta_text"),
                cta_action = map("cta_action")?.let { CTAAction(it["type"] as? String, it["url"] as? String) },
                cta_icon = text("cta_icon"),
                secondary_cta_text = text("secondary_cta_text"),
                secondary_cta_icon = text("secondary_cta_icon"),
                dismiss_text = text("dismiss_text"),
                title_font_size = number("title_font_size")?.toDouble(),
                body_font_size = number("body_font_size")?.toDouble(),
                font_family = text("font_family"),
                text_color = text("text_color"),
                button_color = text("button_color"),
                background_color = text("background_color"),
                corner_radius = number("corner_radius")?.toInt(),
                button_corner_radius = number("button_corner_radius")?.toInt(),
                banner_position = text("banner_position"),
                auto_dismiss_seconds = number("auto_dismiss_seconds")?.toInt(),
                image_url = text("image_url"),
                lottie_url = text("lottie_url"),
                rive_url = text("rive_url"),
                video_url = text("video_url"),
                video_thumbnail_url = text("video_thumbnail_url"),
                haptic = map("haptic")?.let { HapticConfig.fromMap(it) },
                particle_effect = map("particle_effect")?.let { ParticleEffect.fromMap(it) },
                blur_backdrop = number("blur_backdrop")?.toDouble(),
            )
        }
    }
}
