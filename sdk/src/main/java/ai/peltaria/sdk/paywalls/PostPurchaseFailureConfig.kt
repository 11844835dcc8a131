/*
 * Requires an action string; message, retry text and dismiss flag are optional.
 */
package ai.peltaria.sdk.paywalls

data class PostPurchaseFailureConfig(
    val action: String,
    val message: String? = null,
    val retry_text: String? = null,
    val allow_dismiss: Boolean? = null
)
