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

    fun suppressDisplay(suppress: Boolean) {
        // Has no effect when the message manager is absent.
        PeltaRia.messageManager?.suppressDisplay(suppress)
    }
}
