/*
 * Push token, receipt and tap callbacks whose default bodies do nothing.
 */
package ai.peltaria.sdk.generated

interface PeltaRiaPushDelegate {
    fun onPushTokenRegistered(token: String) {}
    fun onPushReceived(notification: Map<String, Any?>, inForeground: Boolean) {}
    fun onPushTapped(notification: Map<String, Any?>, actionId: String?) {}
}
