package ai.peltaria.sdk.paywalls

/** Post-purchase overlay state for Compose reactive display */
data class PostPurchaseOverlayState(
    val message: String? = null,
    val confetti: Boolean = false,
    val lottieUrl: String? = null,
    val retryText: String? = null,
    val action: String? = null,
    val allowDismiss: Boolean = true
)
