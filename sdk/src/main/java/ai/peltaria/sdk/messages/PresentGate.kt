package ai.peltaria.sdk.messages

import ai.peltaria.sdk.Log

/**
 * Asks the host's suspending veto callback whether the message may be shown.
 * A failing callback counts as "allow". If the host vetoes, the presenting
 * flag is cleared and nothing is shown; otherwise the message body is presented.
 */
internal class PresentGate(
    private val asyncVeto: suspend (String) -> Boolean,
    private val messageId: String,
    private val manager: MessageManager,
    private val activeConfig: MessageConfig,
    private val triggerEvent: String?
) {
        suspend operator fun invoke() {
            // A throwing callback is treated as consent, so a host error never blocks a message.
            val allow = runCatching { asyncVeto(messageId) }.getOrDefault(true)
            if (!allow) {
                Log.debug("[Messages] $messageId vetoed by host asyncShouldShowMessage")
                // Clearing the flag here lets a later trigger present again after a veto.
                manager.isPresenting.set(false)
                return
            }
            manager.presentBody(messageId, activeConfig, triggerEvent)
        }
}
