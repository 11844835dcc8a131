/*
 * Holds a chat step's script and plays it in Compose. ChatConfig.fromMap reads the script from
 * untyped maps and drops malformed messages. ChatStepView keeps an index into the script and the
 * list of messages shown so far. An effect keyed on that index shows each AI or system message,
 * with the typing indicator before AI ones, then advances. It stops at a user message, where the
 * run of user messages becomes reply buttons. Tapping a reply moves the index past the whole run
 * and restarts the effect.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.StyleEngine
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Parsed from the role string ignoring case, so "ai" and "AI" both give AI.
 */
internal enum class ChatRole { AI, USER, SYSTEM }

internal data class ChatPersona(val name: String? = null, val avatar_url: String? = null)

internal data class ChatMedia(val type: String? = null, val url: String? = null, val alt_text: String? = null)

internal data class ChatMessage(val id: String, val role: ChatRole, val content: String, val media: ChatMedia? = null)

/**
 * The script of a chat step: its AI and system messages show in turn, each AI message after the
 * typing indicator; at a run of user messages the script waits until the user taps one of them
 * as the reply.
 */
internal data class ChatConfig(
    val persona: ChatPersona? = null,
    val messages: List<ChatMessage> = emptyList(),
    val typing_delay_ms: Long = 1000,
    val ai_bubble_color: String? = null,
    val ai_text_color: String? = null,
    val user_bubble_color: String? = null,
    val user_text_color: String? = null,
) {
    companion object {
        /** A message needs its id and a role of ai, user or system. */
        @Suppress("UNCHECKED_CAST")
        fun fromMap(m: Map<String, Any?>): ChatConfig {
            // A null map or a non-string value gives null.
            val s = { map: Map<String, Any?>?, key: String -> map?.get(key) as? String }
            val persona = m["persona"] as? Map<String, Any?>
            return ChatConfig(
                persona = persona?.let { ChatPersona(s(it, "name"), s(it, "avatar_url")) },
                messages = (m["messages"] as? List<*>).orEmpty().mapNotNull { it as? Map<String, Any?> }.mapNotNull { msg ->
                    val media = msg["media"] as? Map<String, Any?>
                    // return@mapNotNull drops a message without id or with an unknown role;
                    // missing content becomes the empty string.
                    ChatMessage(
                        id = s(msg, "id") ?: return@mapNotNull null,
                        role = ChatRole.entries.firstOrNull { it.name.equals(s(msg, "role"), ignoreCase = true) } ?: return@mapNotNull null,
                        content = s(msg, "content").orEmpty(),
                        media = media?.let { ChatMedia(s(it, "type"), s(it, "url"), s(it, "alt_text")) },
                    )
                },
                typing_delay_ms = (m["typing_delay_ms"] as? Number)?.toLong() ?: 1000,
                ai_bubble_color = s(m, "ai_bubble_color"),
                ai_text_color = s(m, "ai_text_color"),
                user_bubble_color = s(m, "user_bubble_color"),
                user_text_color = s(m, "user_text_color"),
            )
        }
    }
}

/**
 * A colour string StyleEngine can't read falls back to the default, as a missing one does.
 */
private fun String?.color(default: Color): Color = StyleEngine.colorOrNull(this) ?: default

/** Plays [chat]'s script; the replies the user picks are kept, in order, under [stepId] in [responses]. */
@Composable
internal fun ColumnScope.ChatStepView(stepId: String, chat: ChatConfig, responses: MutableMap<String, Any>, accent: Color) {
    val script = chat.messages
    val shown = remember { mutableStateListOf<ChatMessage>() }
    val next = remember { mutableIntStateOf(0) }
    val typing = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val aiBubble = chat.ai_bubble_color.color(MaterialTheme.colorScheme.surfaceVariant)
    val aiText = chat.ai_text_color.color(MaterialTheme.colorScheme.onSurfaceVariant)
    val itemContent = ChatMessageItemContent(
        shown, chat.persona, aiBubble, aiText, chat.user_bubble_color.color(accent), chat.user_text_color.color(Color.White),
    )

    // Trace, script [AI a, SYSTEM s, USER u1, USER u2, AI b]: index 0 shows typing for
    // typing_delay_ms, then a, index 1; s shows at once, index 2; u1 is a user message, so the
    // effect stops and waits. Picking u2 sets index 4, b follows after the delay, and at index 5
    // getOrNull gives null and nothing more happens.
    LaunchedEffect(next.intValue) {
        val message = script.getOrNull(next.intValue)?.takeIf { it.role != ChatRole.USER } ?: return@LaunchedEffect
        if (message.role == ChatRole.AI) {
            typing.value = true
            delay(chat.typing_delay_ms)
            typing.value = false
        }
        shown += message
        next.intValue++
    }
    // The typing bubble counts as one extra item, so the list scrolls to it while it shows and to
    // the newest message after.
    LaunchedEffect(shown.size, typing.value) {
        val count = shown.size + if (typing.value) 1 else 0
        if (count > 0) listState.animateScrollToItem(count - 1)
    }

    LazyColumn(Modifier.fillMaxWidth().weight(1f), listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(shown.size, key = ItemKeyAtIndex(ChatMessageKeySelector, shown), contentType = ItemContentTypeAtIndex(NullItemContentType, shown)) {
            itemContent(this, it)
        }
        // Drawn after every shown message, so the indicator always sits at the bottom.
        if (typing.value) item { AiBubbleItemContent(aiBubble, chat.persona, aiText, aiText) }
    }
    // Recomputed on each recomposition from the index: empty while an AI or system message is
    // pending or once the script has ended.
    val replies = script.drop(next.intValue).takeWhile { it.role == ChatRole.USER }
    if (!typing.value && replies.isNotEmpty()) {
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the tapped reply is shown, but the index skips the whole run, so the other
            // offered replies never appear; responses is replaced with every user reply shown so
            // far, in order.
            replies.forEach { reply ->
                OutlinedButton(onClick = {
                    shown += reply
                    responses[stepId] = shown.filter { it.role == ChatRole.USER }.map { it.content }
                    next.intValue += replies.size
                }) { Text(reply.content) }
            }
        }
    }
}
