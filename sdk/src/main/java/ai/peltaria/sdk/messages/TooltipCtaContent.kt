/*
 * Lays out the primary CTA label inside the caller's Row as an optional icon, a 4dp gap, then bold
 * 12sp text in the button color.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.TooltipCtaContent(
    content: MessageContent,
    ctaText: String,
    buttonColor: Color
) {
    val ctaIcon = resolveIcon(content.cta_icon)
    // The icon and its spacer are emitted only when resolveIcon yields a value, so a CTA with no
    // icon starts directly with its text.
    if (ctaIcon != null) {
        IconView(icon = ctaIcon, fontSize = 12f)
        Spacer(modifier = Modifier.width(4.dp))
    }
    // The text uses buttonColor as given, with no Unspecified fallback, unlike the secondary
    // label.
    Text(
        text = ctaText,
        color = buttonColor,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
