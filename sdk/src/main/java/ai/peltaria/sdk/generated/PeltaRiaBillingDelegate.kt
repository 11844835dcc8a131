/*
 * Callbacks for purchase, entitlement, restore and billing-availability events; each has an empty
 * default body, so implementers override only what they need.
 */
package ai.peltaria.sdk.generated

/**
 * Delegate for billing / purchase events.
 */
interface PeltaRiaBillingDelegate {
    fun onPurchaseCompleted(productId: String, transaction: Map<String, Any?>) {}
    fun onPurchaseFailed(productId: String, error: Throwable) {}
    fun onEntitlementsChanged(entitlements: List<Map<String, Any?>>) {}
    fun onRestoreCompleted(restoredProductIds: List<String>) {}
    fun onBillingUnavailable() {}
}
