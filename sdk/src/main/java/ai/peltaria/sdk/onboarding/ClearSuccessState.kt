package ai.peltaria.sdk.onboarding

/**
 * Clears the success toast.
 */
internal class ClearSuccessState(
    val showSuccess: androidx.compose.runtime.MutableState<Boolean>,
    val successMessage: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    /**
     * Clears the visibility flag and then the message, so no stale text remains.
     */
    override operator fun invoke() {
        ai.peltaria.sdk.onboarding.setShowSuccess(showSuccess, false)
        ai.peltaria.sdk.onboarding.setSuccessMessage(successMessage, null)
    }
}
