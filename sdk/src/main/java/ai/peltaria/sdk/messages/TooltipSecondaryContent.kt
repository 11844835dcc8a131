/*
 * Lays out the secondary CTA label inside the caller's Row, following the primary CTA layout but
 * with regular-weight 13sp text and a 13f icon.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.core.IconView
import ai.peltaria.sdk.core.resolveIcon

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Secondary CTA button inside the tooltip bubble.
 */
@Composable
internal fun RowScope.TooltipSecondaryContent(
    content: MessageContent,
    secondaryText: String,
    textColor: Color
) {
    val secondaryIcon = resolveIcon(content.secondary_cta_icon)
    // The icon and 4dp spacer are emitted only when the message's secondary icon resolves to a
    // value.
    if (secondaryIcon != null) {
        IconView(icon = secondaryIcon, fontSize = 13f)
        Spacer(modifier = Modifier.width(4.dp))
    }
    // The text is always at 60% alpha: the given color when specified, otherwise a fixed
    // near-black, so it reads fainter than full-opacity text.
    Text(
        text = secondaryText,
        color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.6f) else Color(0xFF1A1A1A).copy(alpha = 0.6f),
        fontSize = 13.sp
    )
}
