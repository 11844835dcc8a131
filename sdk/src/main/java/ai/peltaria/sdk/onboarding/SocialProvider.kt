package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.Immutable

/** Social login provider config from server (config-driven style) */
@Immutable
internal data class SocialProvider(
    val type: String,
    val label: String? = null,
    val enabled: Boolean = true,
    val bg_color: String? = null,
    val text_color: String? = null,
    val border_color: String? = null,
    val border_width: Float? = null,
    val corner_radius: Float? = null,
    val icon_style: String? = null,
    val icon_url: String? = null,
    val font_size: Float? = null
)
