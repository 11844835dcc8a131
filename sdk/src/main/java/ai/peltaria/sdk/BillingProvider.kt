package ai.peltaria.sdk

/** Which billing integration the SDK reports purchases through. */
enum class BillingProvider {
    /**
     * The only provider, and the default in PeltaRiaOptions.
     */
    StoreKit2,
}
