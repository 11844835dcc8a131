package ai.peltaria.sdk

import ai.peltaria.sdk.messages.MessageConfig

/**
 * Internal provider: active messages from the remote config manager, falling back
 * to the locally held PeltaRia.activeMessages.
 */
internal object ActiveMessagesProvider : (() -> Map<String, MessageConfig>) {
    override fun invoke(): Map<String, MessageConfig> {
        // Falls back to PeltaRia.activeMessages when the manager or its result is null; an empty map
        // does not fall back.
        return PeltaRia.remoteConfigManager?.getActiveMessages() ?: PeltaRia.activeMessages
    }
}
