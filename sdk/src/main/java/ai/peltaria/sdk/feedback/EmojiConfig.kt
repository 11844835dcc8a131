package ai.peltaria.sdk.feedback

import androidx.compose.runtime.Stable

/** Config for Emoji ratings question type. */
@Stable
data class EmojiConfig(
    val emojis: List<String> = listOf("\uD83D\uDE21", "\uD83D\uDE15", "\uD83D\uDE10", "\uD83D\uDE0A", "\uD83D\uDE0D")
)
