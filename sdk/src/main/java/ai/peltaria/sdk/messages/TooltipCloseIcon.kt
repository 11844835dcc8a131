/*
 * Draws the small close glyph for a tooltip bubble, with a tint derived from the caller's text
 * color.
 */
package ai.peltaria.sdk.messages

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun TooltipCloseIcon(textColor: Color) {
    // A specified text color is drawn at 60% alpha so the glyph is fainter than the text, while
    // Color.Unspecified falls back to plain gray.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        modifier = Modifier.size(16.dp),
        tint = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.6f) else Color.Gray
    )
}
