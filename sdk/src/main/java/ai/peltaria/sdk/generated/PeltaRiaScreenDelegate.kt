/*
 * Screen and flow lifecycle callbacks; all default to no-ops except onScreenAction, which returns
 * true by default.
 */
package ai.peltaria.sdk.generated

interface PeltaRiaScreenDelegate {
    fun onScreenPresented(screenId: String) {}
    fun onScreenDismissed(screenId: String, result: Map<String, Any?>) {}
    fun onFlowCompleted(flowId: String, result: Map<String, Any?>) {}
    fun onScreenAction(screenId: String, action: Map<String, Any?>): Boolean = true
}
