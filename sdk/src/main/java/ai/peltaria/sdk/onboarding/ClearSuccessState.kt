/*
 * No-argument callback that hides the success toast by passing false and null to the helpers for
 * its two states.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

/**
 * Clears the success toast.
 */
internal class ClearSuccessState(
    val showSuccess: MutableState<Boolean>,
    val successMessage: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        setShowSuccess(showSuccess, false)
        setSuccessMessage(successMessage, null)
    }
}
