/*
 * Click handler that inverts the password-visibility flag, so repeated calls alternate between
 * shown and hidden.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class FormInputPasswordToggleAction(private val passwordVisible: MutableState<Boolean>) : () -> Unit {
    public override fun invoke() {
        passwordVisible.value = !(passwordVisible.value)
    }
}
