/*
 * Flips the shared password-visibility flag each time it is invoked.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

class PasswordVisibilityToggle(private val passwordVisible: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
