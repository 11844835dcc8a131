package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.Immutable

/**
 * Selection option for onboarding input steps.
 */
@Immutable
data class InputOption(
    val value: String,
    val label: String,
    val image_url: String? = null,
    val id: String? = null,
    val icon: String? = null,
    // Per-option image variants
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
    // Image overlay
    val image_overlay_color: String? = null,
    val image_overlay_opacity: Double? = null,
    // Option-level styling overrides
    val border_color: String? = null,
    val selected_border_color: String? = null,
    val bg_color: String? = null,
    val selected_bg_color: String? = null,
    val selected_text_color: String? = null,
    val cell_alignment: String? = null,
) {
    /** Resolve image URL based on selection state (falls back to image_url). */
    fun resolvedImageURL(isSelected: Boolean): String? {
        // An empty state-specific URL counts as absent, so both blank and null fall back to
        // image_url; image_url itself is returned as is, so the result may still be null or empty.
        return if (isSelected) {
            // Selected state prefers selected_image_url, e.g. "" with image_url "a.png" yields
            // "a.png".
            selected_image_url?.takeIf { it.isNotEmpty() } ?: image_url
        } else {
            // Unselected state uses unselected_image_url only, never selected_image_url, before
            // falling back.
            unselected_image_url?.takeIf { it.isNotEmpty() } ?: image_url
        }
    }
}
