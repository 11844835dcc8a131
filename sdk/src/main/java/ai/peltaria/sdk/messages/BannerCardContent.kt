/*
 * Renders the body of a banner card inside a caller's ColumnScope: one row holds the text, an
 * optional call-to-action button and a close icon, with an optional secondary text button below
 * it. Each text element is drawn only when its MessageContent field is non-null. The primary
 * button forwards to onCTATap. The close icon sets the shared isVisible state to false and then
 * calls onDismiss, while the secondary button calls onDismiss alone.
 */
package ai.peltaria.sdk.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the banner card: title, body, CTA button, dismiss button and an optional secondary CTA.
 */
@Composable
private fun ColumnScope.BannerCardContent(
    content: MessageContent,
    onDismiss: () -> Unit,
    textColor: Color,
    buttonColor: Color,
    cornerRadius: Int,
    onCTATap: () -> Unit,
    isVisible: MutableState<Boolean>
    ) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column whatever width the button and icon leave, so long
            // text wraps instead of pushing them out of the row.
            Column(modifier = Modifier.weight(1f)) {
                content.title?.let { title ->
                    Text(
                        text = title,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        color = textColor
                    )
                }
                // An opaque textColor is drawn at 70% alpha here to sit below the title; an
                // Unspecified textColor falls back to gray.
                content.body?.let { body ->
                    Text(
                        text = body,
                        fontSize = 12.sp,
                        color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.7f) else Color.Gray
                    )
                }
            }

            // The corner radius is taken as dp, so 8 gives 8.dp. The label is white whatever
            // textColor is.
            content.cta_text?.let { ctaText ->
                Button(
                    onClick = onCTATap,
                    shape = RoundedCornerShape(cornerRadius.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(ctaText, color = Color.White, fontSize = 12.sp)
                }
            }

            // Keyed on onDismiss only, so the lambda is rebuilt when a new callback arrives.
            // Visibility is cleared before the callback runs.
            val bannerDismiss = remember(onDismiss) { { isVisible.value = false; onDismiss() } }
            IconButton(onClick = bannerDismiss, modifier = Modifier.size(24.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Dismiss")
            }
        }

        // Secondary CTA
        content.secondary_cta_text?.let { secondaryText ->
            val bannerSecDismiss = remember(onDismiss) { { onDismiss() } }
            // This button leaves isVisible unchanged and only invokes onDismiss.
            TextButton(onClick = bannerSecDismiss,
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)) {
                // Unlike the body, this text uses textColor at full opacity.
                Text(secondaryText, fontSize = 11.sp,
                    color = if (textColor != Color.Unspecified) textColor else Color.Gray)
            }
        }
    }
}
