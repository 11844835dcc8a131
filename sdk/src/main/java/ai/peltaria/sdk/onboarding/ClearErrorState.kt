/*
 * No-argument callback that hides the error by passing false and null to the helpers for its two
 * states.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

/**
 * Clears a visible error message.
 */
internal class ClearErrorState(
    val showError: MutableState<Boolean>,
    val errorMessage: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        setShowError(showError, false)
        setErrorMessage(errorMessage, null)
    }
}
