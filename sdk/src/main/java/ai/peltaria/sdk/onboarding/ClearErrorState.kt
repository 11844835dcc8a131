package ai.peltaria.sdk.onboarding

/**
 * Clears a visible error message.
 */
internal class ClearErrorState(
    val showError: androidx.compose.runtime.MutableState<Boolean>,
    val errorMessage: androidx.compose.runtime.MutableState<String?>,
) : () -> Unit {
    /**
     * Hides the error first and then drops its text, leaving both states reset.
     */
    override operator fun invoke() {
        ai.peltaria.sdk.onboarding.setShowError(showError, false)
        ai.peltaria.sdk.onboarding.setErrorMessage(errorMessage, null)
    }
}
