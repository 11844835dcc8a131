package ai.peltaria.sdk.core

import androidx.compose.ui.graphics.Color

internal object StyleEngine {
    /**
     * The leading "#" is optional, and only 6 or 8 hex digits match.
     */
    private val HEX = Regex("#?([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})")

    /**
     * A config color: "#RRGGBB" or "#AARRGGBB". Anything else gives [Color.Unspecified], which
     * Compose treats as "use the default".
     */
    fun parseColor(hex: String): Color {
        val digits = HEX.matchEntire(hex.trim())?.groupValues?.get(1) ?: return Color.Unspecified
        val argb = digits.toLong(16)
        // Six digits get full opacity. For example, "#336699" becomes 0xFF336699. Eight digits
        // keep their own alpha byte.
        return Color(if (digits.length == 6) argb or 0xFF000000 else argb)
    }

    /** A config color, or null when the text is absent or holds no color. */
    fun colorOrNull(hex: String?): Color? = hex?.let(::parseColor)?.takeIf { it != Color.Unspecified }
}

/**
 * A set of style tokens whose unset fields take their values from a base set, so a dark variant
 * may hold only the tokens it overrides (see [ThemeSet.resolve]).
 */
interface SparseMergeable {
    fun mergedOnto(base: SparseMergeable): SparseMergeable
}

// The shared style blocks that step and paywall-section configs carry; no renderer reads a field
// of them yet, so they hold none.
class SectionStyleConfig
internal class BackgroundStyleConfig
internal class TextStyleConfig
internal class ElementStyleConfig
internal class AnimationConfig
