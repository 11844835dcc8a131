/*
 * Renders a banner-style message from a MessageContent. The top-level function builds a
 * BannerMessageLayout from its arguments and runs its invoke extension against the caller's
 * ColumnScope. Inside, a padded column holds a row with the text, an optional primary button and a
 * close icon, and an optional secondary text action sits below that row. Each optional piece
 * appears only when its content field is non-null. The close icon calls onDismiss and then sets
 * the caller-owned isVisible flag to false, while the secondary action only calls onDismiss.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.core.FontResolver
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ai.peltaria.sdk.R

/**
 * Banner message layout: a horizontal row with title/body, optional CTA and a
 * dismiss button, followed by an optional secondary action.
 */
@Composable
internal fun ColumnScope.BannerMessageContent(
    content: MessageContent,
    onDismiss: () -> Unit,
    textColor: Color,
    buttonColor: Color,
    onCTATap: () -> Unit,
    isVisible: MutableState<Boolean>,
) = with(BannerMessageLayout(content, onDismiss, textColor, buttonColor, onCTATap, isVisible)) { invoke() }

/**
 * Holds the banner's inputs as fields for invoke to read; the only mutable state it touches is the
 * isVisible flag supplied by the caller.
 */
internal class BannerMessageLayout(
    private val content: MessageContent,
    private val onDismiss: () -> Unit,
    private val textColor: Color,
    private val buttonColor: Color,
    private val onCTATap: () -> Unit,
    private val isVisible: MutableState<Boolean>,
) {
    /**
     * Declared as a ColumnScope extension so that the invoke() call inside the with block resolves
     * with this object as dispatch receiver and the caller's column as extension receiver.
     */
    @Composable
    fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This is RowScope's weight, so the text column takes whatever width the CTA and
                // the 24dp close button leave free, and long text wraps instead of pushing them
                // out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    content.title?.let { title ->
                        Text(
                            text = title,
                            color = textColor,
                            fontSize = (content.title_font_size ?: 15.0).sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontResolver.resolve(content.font_family),
                            modifier = Modifier.semantics { heading() }
                        )
                    }
                    // When textColor is set, its alpha is replaced by 0.7, so opaque white becomes
                    // white at 0.7 alpha; Color.Unspecified falls back to gray.
                    content.body?.let { body ->
                        Text(
                            text = body,
                            color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.7f) else Color.Gray,
                            fontSize = (content.body_font_size ?: 12.0).sp,
                            fontFamily = FontResolver.resolve(content.font_family)
                        )
                    }
                }

                // A null button_corner_radius gives 8.dp corners, and only the container color is
                // overridden.
                content.cta_text?.let { ctaText ->
                    Button(
                        onClick = onCTATap,
                        colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
                        shape = RoundedCornerShape((content.button_corner_radius ?: 8).dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        // The label sets no color, so it takes the button's default content color.
                        Text(
                            text = ctaText,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Resolved here because stringResource is composable and cannot be called inside
                // the non-composable semantics lambda.
                val dismissCd = stringResource(R.string.peltaria_a11y_message_close)
                // onDismiss runs before the flag is cleared.
                IconButton(
                    onClick = {
                        onDismiss()
                        isVisible.value = false
                    },
                    modifier = Modifier
                        .size(24.dp)
                        .semantics { contentDescription = dismissCd }
                ) {
                    Text("✕", color = Color.Gray, fontSize = 12.sp)
                }
            }

            // Tapping this calls onDismiss but leaves isVisible unchanged, unlike the close icon
            // above.
            content.secondary_cta_text?.let { secText ->
                TextButton(
                    onClick = { onDismiss() },
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
                ) {
                    // Same color fallback as the body text, but with alpha 0.5.
                    Text(
                        text = secText,
                        color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.5f) else Color.Gray,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}
