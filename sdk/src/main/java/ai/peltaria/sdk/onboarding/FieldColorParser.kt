/*
 * Parses a hex string into a Color; null or blank input yields null without calling the parser.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.StyleEngine
import androidx.compose.ui.graphics.Color

internal object FieldColorParser : (String?) -> Color? {
    override fun invoke(hex: String?): Color? =
        hex?.takeIf { it.isNotBlank() }?.let { StyleEngine.parseColor(it) }
}
