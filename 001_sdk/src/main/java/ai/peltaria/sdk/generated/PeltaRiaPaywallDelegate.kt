package ai.peltaria.sdk.generated

/**
 * Delegate interface for receiving paywall lifecycle events.
 * All methods have default no-op implementations — override only what you need.
 */
interface PeltaRiaPaywallDelegate {
    /**
     * Each callback carries the paywall id, so one delegate can serve several paywalls.
     */
    fun onPaywallPresented(paywallId: String) {}
    fun onPaywallAction(paywallId: String, action: String) {}
    fun onPaywallPurchaseStarted(paywallId: String, productId: String) {}
    fun onPaywallPurchaseCompleted(paywallId: String, productId: String, transaction: Map<String, Any>) {}
    /**
     * Failures arrive as a Throwable with no product id, unlike completion, which names the
     * product.
     */
    fun onPaywallPurchaseFailed(paywallId: String, error: Throwable) {}
    fun onPaywallRestoreStarted(paywallId: String) {}
    fun onPaywallRestoreCompleted(paywallId: String, restoredProductIds: List<String>) {}
    /**
     * Restore has its own started, completed and failed callbacks, separate from the purchase
     * ones.
     */
    fun onPaywallRestoreFailed(paywallId: String, error: Throwable) {}
    fun onPaywallDismissed(paywallId: String) {}
}
