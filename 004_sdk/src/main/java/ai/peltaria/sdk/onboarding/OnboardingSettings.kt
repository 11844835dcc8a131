package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticConfig
import ai.peltaria.sdk.core.ParticleEffect

/**
 * Snake_case names and defaults let missing settings fall back to showing progress and allowing
 * back navigation.
 */
data class OnboardingSettings(
    val show_progress: Boolean = true,
    val allow_back: Boolean = true,
    val skip_to_step: String? = null,
    val haptic: HapticConfig? = null,
    val particle_effect: ParticleEffect? = null,
    val progress_color: String? = null,
    val progress_track_color: String? = null,
)
