package ai.peltaria.sdk.billing

/**
 * Re-checks the subscription state when the host app comes to the foreground.
 */
internal suspend fun NativeBillingManager.reconcileForegroundState() {
    // Runs the same reconciliation path used elsewhere, on every foreground.
    reconcileSubscriptionState()
}
