package ai.peltaria.sdk.billing

/**
 * After restore, resume the parked purchase continuation
 * ([PurchaseResult.Purchased] on success, [PurchaseResult.Failed] on throw,
 * [PurchaseResult.Unknown] when nothing was restored).
 */
internal suspend fun NativeBillingManager.restorePurchaseResult() {
    try {
        val restored = restorePurchases()
        // Only the first restored entitlement is reported; others are ignored here.
        val entitlement = restored.firstOrNull()
        if (entitlement != null) {
            resumePurchase(PurchaseResult.Purchased(entitlement))
        } else {
            resumePurchase(PurchaseResult.Unknown)
        }
    } catch (e: Exception) {
        // Any exception from restore still resumes the continuation, so the parked purchase never
        // hangs.
        resumePurchase(PurchaseResult.Failed(e.message ?: "Restore failed"))
    }
}
