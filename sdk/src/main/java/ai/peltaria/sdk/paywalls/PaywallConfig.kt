/*
 * Models a paywall read from loosely typed remote-config maps, and holds the helpers the paywall
 * screen uses to pick its plans, look up texts and start a dismissal. The companion's parser casts
 * each value softly: an entry of the wrong type becomes null, an empty list or a default, and list
 * items lacking their required string are dropped. triggerDismiss works with the screen through a
 * shared isDismissing state. Setting it starts the screen's exit animation, and the callback fires
 * after the same 250 ms.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.core.ParticleEffect
import ai.peltaria.sdk.core.TemplateContext
import ai.peltaria.sdk.core.TemplateEngine
import ai.peltaria.sdk.screens.DismissConfig
import androidx.compose.runtime.MutableState
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * A paywall from remote config (the `paywalls` items): its plans, the sections of its layout,
 * texts by language (`localizations`: language to key to text), and what follows a purchase.
 */
data class PaywallConfig(
    val id: String,
    val plans: List<PaywallPlan> = emptyList(),
    val layout: PaywallLayout? = null,
    val localizations: Map<String, Map<String, String>>? = null,
    val dismiss: DismissConfig? = null,
    val haptic: HapticConfig? = null,
    val particle_effect: ParticleEffect? = null,
    val post_purchase: PostPurchaseConfig? = null,
) {
    @Suppress("UNCHECKED_CAST")
    companion object {
        /**
         * Defaults are layout type "fullscreen", success action "dismiss" and failure action
         * "message". Localizations keep only map-valued languages and string texts, e.g. {"en":
         * {"a": "Hi", "b": 3}, "fr": "x"} becomes {"en": {"a": "Hi"}}.
         */
        fun fromMap(id: String, data: Map<String, Any?>): PaywallConfig = PaywallConfig(
            id = id,
            plans = plansOf(data["plans"]),
            layout = asMap(data["layout"])?.let { layout ->
                PaywallLayout(
                    type = layout["type"] as? String ?: "fullscreen",
                    spacing = (layout["spacing"] as? Number)?.toFloat(),
                    padding = (layout["padding"] as? Number)?.toFloat(),
                    plan_display_style = layout["plan_display_style"] as? String,
                    sections = (layout["sections"] as? List<*>)?.mapNotNull { sectionOf(asMap(it)) }?.toImmutableList(),
                    background = asMap(layout["background"])?.let(::backgroundOf),
                )
            },
            localizations = asMap(data["localizations"])?.mapNotNull { (language, texts) ->
                asMap(texts)?.let { language to it.mapNotNull { (key, text) -> (text as? String)?.let { key to it } }.toMap() }
            }?.toMap(),
            dismiss = (data["dismiss"] as? Map<String, Any>)?.let(DismissConfig::fromMap),
            haptic = asMap(data["haptic"])?.let(HapticConfig::fromMap),
            particle_effect = asMap(data["particle_effect"])?.let(ParticleEffect::fromMap),
            post_purchase = asMap(data["post_purchase"])?.let { post ->
                PostPurchaseConfig(
                    on_success = asMap(post["on_success"])?.let { s ->
                        PostPurchaseSuccessConfig(
                            action = s["action"] as? String ?: "dismiss",
                            message = s["message"] as? String,
                            delay_ms = (s["delay_ms"] as? Number)?.toInt(),
                            deep_link_url = s["deep_link_url"] as? String,
                            confetti = s["confetti"] as? Boolean,
                            lottie_url = s["lottie_url"] as? String,
                        )
                    },
                    on_failure = asMap(post["on_failure"])?.let { f ->
                        PostPurchaseFailureConfig(
                            action = f["action"] as? String ?: "message",
                            message = f["message"] as? String,
                            retry_text = f["retry_text"] as? String,
                            allow_dismiss = f["allow_dismiss"] as? Boolean,
                        )
                    },
                )
            },
        )

        /**
         * A section without a string type yields null and is dropped by the caller's mapNotNull;
         * one without a data map keeps data null.
         */
        private fun sectionOf(data: Map<String, Any?>?): PaywallSection? {
            val type = data?.get("type") as? String ?: return null
            val section = asMap(data["data"])
            return PaywallSection(
                type = type,
                id = data["id"] as? String,
                data = section?.let {
                    // Items keep only strings, so ["a", 1, "b"] gives ["a", "b"]. Plans are null
                    // when the key is absent but an empty list when it holds a non-list.
                    // effectivePlans prefers any non-null section list, so such a section offers
                    // no plans at all.
                    PaywallSectionData(
                        title = it["title"] as? String,
                        subtitle = it["subtitle"] as? String,
                        text = it["text"] as? String,
                        items = (it["items"] as? List<*>)?.filterIsInstance<String>(),
                        placeholder = it["placeholder"] as? String,
                        plans = it["plans"]?.let(::plansOf),
                        links = (it["links"] as? List<*>)?.mapNotNull { link ->
                            val l = asMap(link) ?: return@mapNotNull null
                            // A link needs a string label; the url falls back to an empty string
                            // and the action to null.
                            PaywallLink(l["label"] as? String ?: return@mapNotNull null, l["url"] as? String ?: "", l["action"] as? String)
                        },
                    )
                },
            )
        }

        /**
         * Non-map stops are dropped; a stop's color and position may each stay null, which
         * paywallBackground fills in.
         */
        private fun backgroundOf(data: Map<String, Any?>) = PaywallBackground(
            color = data["color"] as? String,
            gradient = asMap(data["gradient"])?.let { g ->
                PaywallGradient(
                    type = g["type"] as? String,
                    stops = (g["stops"] as? List<*>)?.mapNotNull { stop ->
                        asMap(stop)?.let { PaywallGradientStop(it["color"] as? String, (it["position"] as? Number)?.toDouble()) }
                    },
                )
            },
        )

        /**
         * Only a string id is required: {"id": "annual"} gives product id and name "annual" and no
         * price.
         */
        private fun plansOf(value: Any?): List<PaywallPlan> = (value as? List<*>).orEmpty().mapNotNull { item ->
            val plan = asMap(item) ?: return@mapNotNull null
            val id = plan["id"] as? String ?: return@mapNotNull null
            PaywallPlan(id, plan["product_id"] as? String ?: id, plan["name"] as? String ?: id, plan["price"] as? String)
        }

        /**
         * The cast checks only that the value is a Map; key and value types are erased and not
         * checked at runtime.
         */
        private fun asMap(value: Any?): Map<String, Any?>? = value as? Map<String, Any?>
    }
}

/** A plan the user can pick: the store product it buys and the texts it shows. */
data class PaywallPlan(val id: String, val product_id: String, val name: String, val price: String? = null)

/** What a section shows; each section type reads its own fields. */
data class PaywallSectionData(
    val title: String? = null,
    val subtitle: String? = null,
    val text: String? = null,
    val items: List<String>? = null,
    val placeholder: String? = null,
    val plans: List<PaywallPlan>? = null,
    val links: List<PaywallLink>? = null,
)

/** A plain color, or a gradient over it. */
data class PaywallBackground(val color: String? = null, val gradient: PaywallGradient? = null)

/** What the app tells about a presentation; the paywall's events carry it. */
data class PaywallContext(val placement: String? = null, val properties: Map<String, Any?> = emptyMap())

/**
 * USER comes from triggerDismiss, and PURCHASED and RESTORED come from the paywall screen; the
 * session reports the name in lower case.
 */
enum class DismissReason { USER, PURCHASED, RESTORED }

/** The plans offered: a plans section's own plans, else the paywall's. */
internal fun effectivePlans(config: PaywallConfig): List<PaywallPlan> =
    config.layout?.sections?.firstNotNullOfOrNull { section -> section.data?.plans?.takeIf { section.type == "plans" } }
        ?: config.plans

/** The text for [key] in the device's language (else its language without region), else [fallback]; placeholders filled. */
internal fun loc(config: PaywallConfig, templateContext: TemplateContext, key: String, fallback: String): String {
    val locale = Locale.getDefault()
    // The full tag wins, else the bare language. With a "pt-BR" map present, a key missing from it
    // yields the fallback even when "pt" has the key, since the second map is tried only when the
    // first is absent.
    val texts = config.localizations?.let { it[locale.toLanguageTag()] ?: it[locale.language] }
    // Placeholders are filled in the fallback too, not only in localised text.
    return TemplateEngine.interpolate(texts?.get(key) ?: fallback, templateContext)
}

/**
 * Same length as the screen's exit tween, so the callback comes as the slide ends.
 */
private const val DISMISS_ANIMATION_MS = 250L

/** A dismissal by the user (close, back, drag): none when the paywall can't be dismissed; the exit animation runs first. */
internal fun triggerDismiss(
    config: PaywallConfig,
    coroutineScope: CoroutineScope,
    onDismiss: (DismissReason) -> Unit,
    isDismissing: MutableState<Boolean>,
) {
    // Dismissal is blocked only by an explicit enabled = false; a missing dismiss config allows
    // it. The flag is never reset here, so after one trigger later calls do nothing.
    if (config.dismiss?.enabled == false || isDismissing.value) return
    isDismissing.value = true
    coroutineScope.launch {
        // If the scope is cancelled during the wait, onDismiss is not called.
        delay(DISMISS_ANIMATION_MS)
        onDismiss(DismissReason.USER)
    }
}
