/*
 * Declares billing callbacks with empty default bodies, so implementers override only the events
 * they need.
 */
package ai.peltaria.sdk

import ai.peltaria.sdk.billing.Entitlement

/**
 * Delegate for billing callbacks.
 */
interface PeltaRiaBillingDelegate {
    fun onPurchaseCompleted(productId: String, transaction: TransactionInfo) {}
    fun onPurchaseFailed(productId: String, error: Throwable) {}
    fun onEntitlementsChanged(entitlements: List<Entitlement>) {}
    /**
     * Restored products arrive as plain product ID strings, without transaction details.
     */
    fun onRestoreCompleted(restoredProducts: List<String>) {}
    /** Called when billing is unavailable. */
    fun onBillingUnavailable() {}
}
