/*
 * Versioned map of message configs, defaulting to version 1 and no messages.
 */
package ai.peltaria.sdk.messages

import androidx.compose.runtime.Stable

@Stable
data class MessageRoot(
    val version: Int = 1,
    val messages: Map<String, MessageConfig> = emptyMap(),
)
