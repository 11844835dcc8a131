/*
 * Settles a purchase that is waiting on a restore: it restores purchases through the manager,
 * picks the one matching the pending product, records a completed or failed event, and then
 * resumes the waiting purchase with Purchased, Unknown or Failed.
 */
package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingResult

/**
 * billingResult is read only for its debugMessage in the no-entitlement event.
 */
internal class RestorePurchasesAndResume(
    private val manager: NativeBillingManager,
    private val billingResult: BillingResult,
) {
    suspend fun run() {
        // An exception from the restore, tracking or resume calls inside this block lands in the
        // catch, which reports restore_failed.
        try {
            val restored = manager.restorePurchases()
            // The restored purchase of the product being bought is tracked and returned.
            val top = restored.firstOrNull { it.productId == manager.pendingProductId }
            if (top != null) {
                manager.trackPurchaseCompleted(
                    productId = top.productId,
                    isTrial = top.isTrial,
                    packageId = top.productId,
                    isRestored = true,
                )
                manager.resumePurchase(PurchaseResult.Purchased(top))
            } else {
                // Item already owned, but the restore found no entitlement for it.
                manager.trackPurchaseFailed(
                    errorCode = "item_already_owned_no_entitlement",
                    errorMessage = billingResult.debugMessage,
                    productId = manager.pendingProductId,
                )
                manager.resumePurchase(PurchaseResult.Unknown)
            }
        } catch (e: Exception) {
            manager.trackPurchaseFailed(
                errorCode = "restore_failed",
                errorMessage = e.message,
                productId = manager.pendingProductId,
                errorType = billingErrorType(e),
            )
            // When the exception has no message, "Restore failed" is used instead.
            manager.resumePurchase(PurchaseResult.Failed(e.message ?: "Restore failed"))
        }
    }
}
