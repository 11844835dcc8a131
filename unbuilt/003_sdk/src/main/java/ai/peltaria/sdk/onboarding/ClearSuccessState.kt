package ai.peltaria.sdk.onboarding

/**
 * Clears the success toast.
 */
private class ClearSuccessState(
    val showSuccess: androidx.compose.runtime.MutableState<Boolean>,
    val successMessage: androidx.compose.runtime.MutableState<String?>,
) : kotlin.jvm.functions.Function0<Unit> {
    /**
     * Clears the visibility flag and then the message, so no stale text remains.
     */
    override operator fun invoke() {
        ai.peltaria.sdk.onboarding.setShowSuccess(showSuccess, false)
        ai.peltaria.sdk.onboarding.setSuccessMessage(successMessage, null)
    }
}
