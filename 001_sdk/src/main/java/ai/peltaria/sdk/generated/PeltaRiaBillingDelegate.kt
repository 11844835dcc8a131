package ai.peltaria.sdk.generated

/** Billing delegate callbacks. */
interface PeltaRiaBillingDelegate {
    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    fun onPurchaseCompleted(productId: String, transaction: Map<String, Any>) {}
    fun onPurchaseFailed(productId: String, error: Throwable) {}
    fun onEntitlementsChanged(entitlements: List<String>) {}
    fun onRestoreCompleted(restoredProductIds: List<String>) {}
}
