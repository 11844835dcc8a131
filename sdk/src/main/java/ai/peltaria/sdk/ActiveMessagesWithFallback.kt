package ai.peltaria.sdk

import ai.peltaria.sdk.messages.MessageConfig

/**
 * Active messages from the remote config manager, falling back to the
 * in-memory map when there is no manager or it has none.
 */
internal fun activeMessagesWithFallback(): Map<String, MessageConfig> =
    PeltaRia.remoteConfigManager?.getActiveMessages() ?: PeltaRia.activeMessages
