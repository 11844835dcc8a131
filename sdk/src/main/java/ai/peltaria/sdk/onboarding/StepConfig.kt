package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.AnimationConfig
import ai.peltaria.sdk.core.BackgroundStyleConfig
import ai.peltaria.sdk.core.ElementStyleConfig
import ai.peltaria.sdk.core.TextStyleConfig
import ai.peltaria.sdk.feedback.QuestionOption
import androidx.compose.runtime.Stable
import kotlinx.collections.immutable.ImmutableList

/**
 * Compose treats this as stable, so a step whose config is unchanged can skip recomposition. All
 * fields are nullable with null defaults, so any field the payload leaves out arrives as null.
 * Readers must supply their own fallback for a missing title, CTA text, skip_enabled and the rest.
 * The layout and field_defaults maps hold Any values and are plain Maps, so they carry no
 * immutable guarantee.
 */
@Stable
internal data class StepConfig(
    val title: String? = null,
    val subtitle: String? = null,
    val image_url: String? = null,
    val cta_text: String? = null,
    val skip_enabled: Boolean? = null,
    // Lists are ImmutableList for Compose stability.
    val options: ImmutableList<QuestionOption>? = null,  // for question steps
    val selection_mode: SelectionMode? = null,            // for question steps
    val items: ImmutableList<ValuePropItem>? = null,      // for value_prop steps
    val layout: Map<String, Any>? = null,
    val fields: ImmutableList<FormField>? = null,         // for form steps
    val validation_mode: String? = null,
    val field_defaults: Map<String, Any>? = null,
    val chat_config: ChatConfig? = null,                  // for chat steps
    val content_blocks: ImmutableList<ContentBlock>? = null,  // for content steps
    val layout_variant: String? = null,
    // Shared section support
    val background: BackgroundStyleConfig? = null,
    val text_style: TextStyleConfig? = null,
    val element_style: ElementStyleConfig? = null,
    val animation: AnimationConfig? = null,
    // Per-step localization.
    val localizations: Map<String, Map<String, String>>? = null,
    val default_locale: String? = null,
    // Per-step conditional branching.
    val next_step_rules: ImmutableList<NextStepRule>? = null,
    // Per-step progress color override.
    val progress_color: String? = null,
    val permission_type: String? = null,
    val show_settings_fallback_on_denied: Boolean? = null,
    val settings_fallback_label: String? = null
)
