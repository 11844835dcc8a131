package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.core.ParticleEffect

import androidx.annotation.Keep
import androidx.compose.runtime.Immutable

@Keep
@Immutable
data class OnboardingSettings(
    val show_progress: Boolean = true,
    val allow_back: Boolean = true,
    val skip_to_step: String? = null,
    val haptic: HapticConfig? = null,
    val particle_effect: ParticleEffect? = null,
    val progress_color: String? = null,
    val progress_track_color: String? = null,
    val progress_style: String? = null,
    val back_button_style: BackButtonStyle? = null,
    val dismiss_allowed: Boolean? = null,
    val content_padding: Double? = null,
    val block_spacing: Double? = null,
)
