/*
 * Click handler that flips the shared passwordVisible flag, so each call switches between hidden
 * and shown text.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class FormInputPasswordToggle(private val passwordVisible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
