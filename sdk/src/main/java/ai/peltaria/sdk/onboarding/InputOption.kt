/*
 * Describes one selectable onboarding option: a required value and label plus optional per-option
 * display settings (images, icons, colors, font sizes, alignment, badge, nested sheet content),
 * all defaulting to null. The single method chooses which image URL to show for the option's
 * current selection state.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList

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
    val category: String? = null,
    val sheet_blocks: ImmutableList<ContentBlock>? = null,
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
    val badge: OptionBadge? = null
) {
    // Prefers the non-empty selection-specific image, falling back to image_url.
    fun resolvedImageURL(isSelected: Boolean): String? {
        // Even when unselected, the unselected variant wins over image_url, so image_url is only
        // the fallback for both states.
        val variant = if (isSelected) selected_image_url else unselected_image_url
        // Example: isSelected true, selected_image_url null, image_url "a.png" gives "a.png". An
        // empty variant falls back the same way, and if image_url is also null the result is null.
        return if (!variant.isNullOrEmpty()) variant else image_url
    }
}
