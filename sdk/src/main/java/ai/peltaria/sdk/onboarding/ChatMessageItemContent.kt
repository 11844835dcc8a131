/*
 * Renders one chat message as a Compose lazy-list item, with a layout chosen by the message's
 * role. The class holds the message list, an optional persona and four bubble colors, and invoke
 * reads the message at the given index from that list. AI messages get an avatar, an optional text
 * bubble and an optional inline image. User messages are right-aligned bubbles, and system
 * messages are centered gray text. No state is kept between calls; every composition rereads the
 * list by index.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.NetworkImage
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colors are fixed at construction, and AI and user bubbles each have their own background and
 * text pair.
 */
internal class ChatMessageItemContent(
    private val items: List<ChatMessage>,
    private val persona: ChatPersona?,
    private val aiBubbleBg: Color,
    private val aiBubbleTextColor: Color,
    private val userBubbleBg: Color,
    private val userBubbleTextColor: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items, or List.get throws IndexOutOfBoundsException.
            val msg = items[index]
            when (msg.role) {
                ChatRole.AI -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Per-message avatar
                        val msgAvatarUrl = persona?.avatar_url?.takeIf { it.isNotBlank() }
                        // A null or blank avatar_url counts as absent, so the circle shows the
                        // persona's initial on the AI bubble color instead of an image.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(aiBubbleBg),
                            contentAlignment = Alignment.Center
                        ) {
                            if (msgAvatarUrl != null) {
                                NetworkImage(
                                    url = msgAvatarUrl,
                                    modifier = Modifier
                                        .size(32.dp)
                                        .clip(CircleShape),
                                    contentScale = ContentScale.Crop,
                                    fallbackDescription = persona?.name
                                )
                            } else {
                                // Shows the first character of the persona name, or "A" when there
                                // is no persona or name. An empty name gives an empty string, not
                                // "A", because take(1) on "" returns "" rather than null.
                                Text(
                                    text = persona?.name?.take(1) ?: "A",
                                    color = aiBubbleTextColor,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                        // weight(1f) gives the column the width left after the avatar, the
                        // trailing spacer and two 8dp gaps. For example, a 360dp row leaves 360 -
                        // 32 - 40 - 16 = 272dp.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Blank text skips the bubble, so an image-only message shows just the
                            // image. Media is drawn only when its type is "image" and its url is
                            // non-blank, which is why url!! cannot throw. Its height is capped at
                            // 150dp.
                            if (msg.content.isNotBlank()) {
                                Text(
                                    text = msg.content,
                                    modifier = Modifier
                                        .background(aiBubbleBg, RoundedCornerShape(16.dp))
                                        .padding(12.dp),
                                    color = aiBubbleTextColor,
                                    fontSize = 15.sp
                                )
                            }
                            // Inline media
                            msg.media?.takeIf { it.type == "image" && !it.url.isNullOrBlank() }?.let { media ->
                                NetworkImage(
                                    url = media.url!!,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .heightIn(max = 150.dp)
                                        .clip(RoundedCornerShape(12.dp)),
                                    contentScale = ContentScale.Fit,
                                    fallbackDescription = media.alt_text
                                )
                            }
                        }
                        // Reserves 40dp on the right so AI bubbles never reach the far edge,
                        // mirroring the leading spacer in the user row.
                        Spacer(Modifier.width(40.dp))
                    }
                }
                ChatRole.USER -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // Arrangement.End pushes short bubbles to the right. When the text is
                        // long, this spacer is measured first and keeps a 40dp left margin while
                        // the text wraps.
                        Spacer(Modifier.width(40.dp))
                        // Unlike the AI branch, content is not checked for blank here.
                        Text(
                            text = msg.content,
                            modifier = Modifier
                                .background(userBubbleBg, RoundedCornerShape(16.dp))
                                .padding(12.dp),
                            color = userBubbleTextColor,
                            fontSize = 15.sp
                        )
                    }
                }
                ChatRole.SYSTEM -> {
                    // System notices have no bubble or avatar. Filling the width lets
                    // TextAlign.Center center them across the whole row.
                    Text(
                        text = msg.content,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.Gray,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
    }
}
