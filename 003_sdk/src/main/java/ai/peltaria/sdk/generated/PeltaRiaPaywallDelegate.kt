package ai.peltaria.sdk.generated

/**
 * Delegate for paywall events.
 */
interface PeltaRiaPaywallDelegate {
    fun onPaywallPresented(paywallId: String) {}
    fun onPaywallAction(paywallId: String, action: String) {}
    fun onPaywallPurchaseStarted(paywallId: String, productId: String) {}
    fun onPaywallPurchaseCompleted(paywallId: String, productId: String, transaction: Map<String, Any?>) {}
    fun onPaywallPurchaseFailed(paywallId: String, error: Throwable) {}
    fun onPaywallRestoreStarted(paywallId: String) {}
    fun onPaywallRestoreCompleted(paywallId: String, restoredProductIds: List<String>) {}
    fun onPaywallRestoreFailed(paywallId: String, error: Throwable) {}
    fun onPaywallDismissed(paywallId: String) {}
    /**
     * Suspends so validation can be asynchronous; the default accepts every code.
     */
    suspend fun onPromoCodeSubmit(paywallId: String, code: String): Boolean = true
    /**
     * Empty defaults let implementers handle only the post-purchase steps they use.
     */
    fun onPostPurchaseDeepLink(paywallId: String, url: String) {}
    fun onPostPurchaseNextStep(paywallId: String) {}
}
