package ai.peltaria.sdk

import ai.peltaria.sdk.messages.MessageConfig

/**
 * Active messages from remote config, falling back to the locally held ones.
 */
internal object ActiveMessagesProvider : () -> Map<String, MessageConfig> {
    /**
     * Falls back when the remote config manager is absent or returns null.
     */
    override fun invoke(): Map<String, MessageConfig> =
        PeltaRia.remoteConfigManager?.getActiveMessages() ?: PeltaRia.activeMessages
}
