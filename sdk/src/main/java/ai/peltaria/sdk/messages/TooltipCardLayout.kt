/*
 * Lays out a compact tooltip card as a padded, centred column of up to four optional sections: a
 * title row with a close button, body text, a filled primary button and a text secondary button.
 * Each section is drawn only when its field in MessageContent is non-null. The close icon and the
 * secondary button both call onDismiss, and only the primary button calls onCTATap.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.core.FontResolver
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Tooltip card layout */
@Composable
internal fun ColumnScope.TooltipCardContent(
    content: MessageContent,
    textColor: Color,
    onDismiss: () -> Unit,
    buttonColor: Color,
    onCTATap: () -> Unit
) {
    // Tooltip style — compact card
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The close button sits inside this block, so a card without a title has no close icon and
        // can only be dismissed through the secondary button, if one is present.
        content.title?.let { title ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight of 1f lets the title take the width the 24dp close button leaves
                // over. The font size falls back to 15sp when title_font_size is null.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f).semantics { heading() },
                    color = textColor,
                    fontSize = (content.title_font_size ?: 15.0).sp,
                    fontFamily = FontResolver.resolve(content.font_family),
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Start
                )
                IconButton(onClick = onDismiss, modifier = Modifier.size(24.dp)) {
                    CloseIcon(textColor)
                }
            }
            // This gap follows the title row only, so a card with a body and no title starts
            // directly with the body.
            Spacer(modifier = Modifier.height(4.dp))
        }
        // The body is dimmed relative to the title. An opaque textColor is drawn at alpha 0.7, and
        // Color.Unspecified falls back to gray.
        content.body?.let { body ->
            Text(
                text = body,
                color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.7f) else Color.Gray,
                fontSize = (content.body_font_size ?: 12.0).sp,
                fontFamily = FontResolver.resolve(content.font_family)
            )
        }
        content.cta_text?.let { cta ->
            Spacer(modifier = Modifier.height(12.dp))
            // The corner radius falls back to 8dp when button_corner_radius is null.
            Button(
                onClick = onCTATap,
                shape = RoundedCornerShape((content.button_corner_radius ?: 8).dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                CtaLabel(content, cta)
            }
        }
        // The secondary button closes the card through onDismiss and does not report a CTA tap.
        content.secondary_cta_text?.let { secondaryCta ->
            TextButton(onClick = { onDismiss() }) {
                SecondaryCtaLabel(content, secondaryCta, textColor)
            }
        }
    }
}
