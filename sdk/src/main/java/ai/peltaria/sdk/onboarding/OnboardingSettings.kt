package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.core.ParticleEffect
import androidx.annotation.Keep
import androidx.compose.runtime.Immutable

/**
 * Keep stops R8 from stripping or renaming these snake_case members, so anything that looks them
 * up by name keeps working. Immutable lets Compose skip recomposing when an equal instance is
 * passed. Null fields mean no override.
 */
@Keep
@Immutable
data class OnboardingSettings(
    val show_progress: Boolean = true,
    val allow_back: Boolean = true,
    val skip_to_step: String? = null,
    val haptic: HapticConfig? = null,
    val particle_effect: ParticleEffect? = null,
    /** Progress bar fill color. */
    val progress_color: String? = null,
    /** Progress bar track color. */
    val progress_track_color: String? = null,
    /** Progress bar height. */
    val progress_height: Double? = null,
    /** Gradient colors for progress bar fill. */
    val progress_gradient_colors: List<String>? = null,
    /** Skip button label. */
    val progress_skip_label: String? = null,
    /** Flash overlay color on step transition. */
    val progress_flash_color: String? = null,
    /** Progress bar style. */
    val progress_style: String? = null,
    /** Back button configuration. */
    val back_button_style: BackButtonStyle? = null,
    /** Whether dismissing is allowed. */
    val dismiss_allowed: Boolean? = null,
    /** Container padding override. */
    val content_padding: Double? = null,
    /** Gap between content blocks override. */
    val block_spacing: Double? = null
)
