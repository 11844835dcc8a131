/*
 * Holds optional success and failure configs; either side may be null.
 */
package ai.peltaria.sdk.paywalls

data class PostPurchaseConfig(
    val on_success: PostPurchaseSuccessConfig? = null,
    val on_failure: PostPurchaseFailureConfig? = null
)
