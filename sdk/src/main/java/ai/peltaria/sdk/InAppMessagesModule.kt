package ai.peltaria.sdk

import ai.peltaria.sdk.generated.PeltaRiaInAppMessageDelegate

/**
 * In-app message delegate and suppression control.
 */
class InAppMessagesModule {
    var delegate: PeltaRiaInAppMessageDelegate? = null
        set(value) {
            field = value
            // Stored locally even when the message manager is absent, but forwarded only if
            // present.
            PeltaRia.messageManager?.setDelegate(value)
        }

    internal var suppressed = false
        private set

    fun suppressDisplay(suppress: Boolean) {
        // Stored locally even when the message manager is absent, and handed to it at the start.
        suppressed = suppress
        PeltaRia.messageManager?.suppressDisplay(suppress)
    }
}
