/*
 * Each call creates a new observable Boolean state that starts false, so separate calls never
 * share visibility.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PasswordFieldVisibleState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
