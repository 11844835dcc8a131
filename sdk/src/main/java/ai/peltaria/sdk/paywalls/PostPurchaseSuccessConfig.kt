/*
 * Requires an action; message, delay_ms, deep_link_url, confetti and lottie_url may each be null.
 */
package ai.peltaria.sdk.paywalls

data class PostPurchaseSuccessConfig(
    val action: String,
    val message: String? = null,
    val delay_ms: Int? = null,
    val deep_link_url: String? = null,
    val confetti: Boolean? = null,
    val lottie_url: String? = null
)
