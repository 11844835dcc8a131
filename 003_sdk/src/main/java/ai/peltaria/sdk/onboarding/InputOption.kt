package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.Immutable

/**
 * Option for choice inputs, with per-option styling overrides.
 */
@Immutable
data class InputOption(
    val value: String,
    val label: String,
    val image_url: String? = null,
    val id: String? = null,
    val icon: String? = null,
    val selected_image_url: String? = null,
    val unselected_image_url: String? = null,
    val subtitle: String? = null,
    val title_color: String? = null,
    val subtitle_color: String? = null,
    val title_font_size: Double? = null,
    val subtitle_font_size: Double? = null,
    val title_font_weight: String? = null,
    val selected_icon: String? = null,
    val unselected_icon: String? = null,
    // Image overlay colors
    val image_overlay_color: String? = null,
    val image_overlay_opacity: Double? = null,
    val selected_image_overlay_color: String? = null,
    val selected_image_overlay_opacity: Double? = null,
    // Image shape
    val image_shape: String? = null,
    // Border colors
    val border_color: String? = null,
    val selected_border_color: String? = null,
    // Background colors
    val bg_color: String? = null,
    val selected_bg_color: String? = null,
    // Selected text color
    val selected_text_color: String? = null,
    // Layout and text placement
    val cell_alignment: String? = null,
    val leading_text: String? = null,
    val trailing_text: String? = null,
    val text_alignment: String? = null,
    // Badge config
    val badge: OptionBadge? = null,
) {
    /** Resolve the image URL based on selection state. */
    fun resolvedImageURL(isSelected: Boolean): String? =
        (if (isSelected) selected_image_url else unselected_image_url)?.takeIf { it.isNotEmpty() }
            ?: image_url
}
