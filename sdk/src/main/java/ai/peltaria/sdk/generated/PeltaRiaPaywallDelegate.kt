package ai.peltaria.sdk.generated

/**
 * Every callback has an empty default body, so a host overrides only the events it cares about;
 * nothing here requires any override.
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
     * productId is nullable, so a failure can be reported without a product.
     */
    fun onPaywallPurchaseFailed(paywallId: String, error: Throwable, errorType: String, productId: String?) {}
    fun onPaywallRestoreStarted(paywallId: String) {}
    fun onPaywallRestoreCompleted(paywallId: String, restoredProductIds: List<String>) {}
    /**
     * Restore has its own started, completed and failed callbacks, separate from the purchase
     * ones.
     */
    fun onPaywallRestoreFailed(paywallId: String, error: Throwable) {}
    fun onPaywallDismissed(paywallId: String) {}
    /**
     * Suspends so the host can check the code asynchronously; the default false means codes are
     * rejected unless overridden.
     */
    suspend fun onPromoCodeSubmit(paywallId: String, code: String): Boolean = false

    /** Called when a post-purchase deep link should be opened.
     *  Host app should parse and navigate its own screen flow.
     */
    fun onPostPurchaseDeepLink(paywallId: String, url: String) {}

    /** Called when a post-purchase next step is configured.
     *  Host app decides what screen to show next.
     */
    fun onPostPurchaseNextStep(paywallId: String) {}
}
