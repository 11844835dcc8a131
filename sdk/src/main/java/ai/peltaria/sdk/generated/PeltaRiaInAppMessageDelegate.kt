/*
 * Callbacks for in-app message display, actions and dismissal; all have default bodies, and
 * shouldShowMessage returns true unless overridden.
 */
package ai.peltaria.sdk.generated

/**
 * Delegate for in-app message events.
 */
interface PeltaRiaInAppMessageDelegate {
    fun onMessageShown(messageId: String, trigger: String) {}

    @Deprecated(message = "Use onMessageShown instead.", replaceWith = ReplaceWith("onMessageShown"))
    fun onMessagePresented(messageId: String) {}

    fun onMessageAction(messageId: String, action: String, data: Map<String, Any?>?) {}

    fun onMessageDismissed(messageId: String) {}

    fun shouldShowMessage(messageId: String): Boolean = true
}
