/*
 * Groups constant numbers and hex color strings for select rows, option titles and subtitles,
 * leading and trailing text, badges and borders.
 */
package ai.peltaria.sdk.generated

/**
 * Fallback values for render-affecting settings.
 */
object RenderDefaults {
    const val selectRowSpacing = 12

    const val selectRowGap = 8

    const val selectRowPaddingVertical = 10

    const val selectRowPaddingHorizontal = 12

    const val selectRowCornerRadius = 8

    const val selectedBorderWidth = 2

    const val unselectedBorderWidth = 1

    const val optionTitleFontSize = 15

    const val optionSubtitleFontSize = 12

    const val leadingTextFontSize = 14

    const val trailingTextFontSize = 12

    const val badgeInsetTrailing = 12

    const val badgeHeight = 18

    const val badgeFontSize = 10

    const val badgePaddingHorizontal = 8

    const val badgePaddingVertical = 2

    /**
     * Colors are six-digit hex strings with a leading # and no alpha component.
     */
    const val focusedBorderColor = "#6366F1"

    const val defaultBorderColor = "#D1D5DB"

    const val defaultSubtitleColor = "#9CA3AF"

    const val badgeDefaultBackground = "#22C55E"

    /**
     * Pairs with badgeDefaultBackground as the badge's default text color.
     */
    const val badgeDefaultText = "#FFFFFF"
}
