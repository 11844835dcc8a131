/*
 * Draws the AI side of a chat inside a lazy list item: a circular avatar with one initial, then a
 * rounded bubble of three still dots. The caller supplies all colors, and the avatar reuses the
 * bubble background. The dots are drawn at 60% alpha of the given dot color. The function keeps no
 * state and nothing here animates.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.AiBubbleItemContent(
    aiBubbleBg: Color,
    persona: ChatPersona?,
    aiBubbleTextColor: Color,
    typingDotColor: Color
) {
    // AI bubble
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Avatar
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(aiBubbleBg),
            contentAlignment = Alignment.Center
        ) {
            // Shows the first character of the persona name, or "A" when the persona or its name
            // is null. An empty name shows nothing rather than "A", because take(1) on an empty
            // string returns an empty string, which is not null.
            Text(
                text = persona?.name?.take(1) ?: "A",
                color = aiBubbleTextColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Bubble
        Row(
            modifier = Modifier
                .background(aiBubbleBg, RoundedCornerShape(16.dp))
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Typing indicator dots
            repeat(3) {
                // Three identical 8dp dots, kept 4dp apart by the spacing of the enclosing Row
                // rather than by padding on each dot.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(typingDotColor.copy(alpha = 0.6f))
                )
            }
        }
    }
}
