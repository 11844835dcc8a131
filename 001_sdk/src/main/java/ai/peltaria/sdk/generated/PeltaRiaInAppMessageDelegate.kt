package ai.peltaria.sdk.generated

/**
 * All callbacks default to no-ops, and nothing is required to implement.
 */
interface PeltaRiaInAppMessageDelegate {
    fun onMessagePresented(messageId: String) {}
    fun onMessageAction(messageId: String, action: String) {}
    fun onMessageDismissed(messageId: String) {}
    /**
     * Returning true by default means a delegate that leaves this alone never blocks a message.
     */
    fun shouldShowMessage(messageId: String): Boolean = true
}
