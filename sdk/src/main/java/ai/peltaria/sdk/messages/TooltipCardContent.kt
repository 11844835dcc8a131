/*
 * Renders a tooltip card's inner layout as a composable lambda that a card container invokes with
 * its ColumnScope. Each section (title row with close button, body, primary CTA, secondary CTA)
 * appears only when its field in content is non-null, and the sections stack in that order inside
 * a horizontally centered column with 16dp padding. Click handlers and labels come from helper
 * functions fed with the constructor's scope, visibility state, view and callbacks, so the class
 * keeps no mutable fields of its own.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.core.FontResolver
import android.view.View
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * dismissScope and tooltipVisible reach only the close button's handler, and currentView and
 * onCTATap reach only the primary CTA's handler.
 */
internal class TooltipCardContent(
    private val content: MessageContent,
    private val textColor: Color,
    private val dismissScope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val tooltipVisible: MutableState<Boolean>,
    private val currentView: View,
    private val onCTATap: () -> Unit,
    private val buttonColor: Color,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        cardScope: ColumnScope
    ) {
        // Center alignment only moves children narrower than the column, such as the body text and
        // buttons, because the title row fills the full width.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Title + close button (vertically centered)
            content.title?.let { title ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // weight(1f) gives the title whatever width the 24dp close button leaves, so a
                    // long title wraps instead of pushing the button off the row. A null
                    // title_font_size falls back to 15sp, and a value of 18.0 gives 18sp.
                    Text(
                        text = title,
                        color = textColor,
                        fontSize = (content.title_font_size ?: 15.0).sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f).semantics {
                            contentDescription = title
                        },
                        textAlign = TextAlign.Start,
                        fontFamily = FontResolver.resolve(content.font_family),
                    )
                    // The close button lives inside the title block, so a message with a null
                    // title shows no close control from this class.
                    IconButton(
                        onClick = dismissTapHandler(dismissScope, onDismiss, tooltipVisible),
                        modifier = Modifier.size(24.dp),
                        content = closeIconContent(textColor)
                    )
                }
                // This gap belongs to the title block, so without a title the body starts right at
                // the top padding. The body below uses textColor at 0.7 alpha, or gray when
                // textColor is Unspecified, and its size defaults to 12sp.
                Spacer(modifier = Modifier.height(4.dp))
            }

            // Body
            content.body?.let { body ->
                Text(
                    text = body,
                    color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.7f) else Color.Gray,
                    fontSize = (content.body_font_size ?: 12.0).sp,
                    fontFamily = FontResolver.resolve(content.font_family),
                )
            }

            // CTA button
            content.cta_text?.let { ctaText ->
                Spacer(modifier = Modifier.height(12.dp))
                // The 12dp spacer above appears only with a CTA. Zero horizontal content padding
                // lets the label's left edge line up with the text above it.
                TextButton(
                    onClick = ctaTapHandler(currentView, content, onCTATap),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                    content = ctaLabel(content, ctaText, buttonColor)
                )
            }

            // Secondary CTA
            content.secondary_cta_text?.let { stext ->
                val onSecondaryClick = remember(onDismiss) { secondaryDismissHandler(onDismiss) }
                // The remembered handler is rebuilt only when the onDismiss reference changes.
                // Unlike the close button, it gets neither dismissScope nor tooltipVisible, and it
                // keeps TextButton's default padding.
                TextButton(
                    onClick = onSecondaryClick,
                    content = secondaryLabel(content, stext, textColor)
                )
            }
        }
    }
}
