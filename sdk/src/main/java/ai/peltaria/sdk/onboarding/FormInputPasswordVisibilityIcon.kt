/*
 * Composable icon for a password field that mirrors the passwordVisible flag that
 * FormInputPasswordToggle flips. Reading the flag during composition makes the icon redraw
 * whenever it changes.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class FormInputPasswordVisibilityIcon(private val textCol: Color, private val passwordVisible: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Shows the action a tap takes: while visible, the crossed-out eye labelled "Hide
        // password", otherwise the open eye labelled "Show password", tinted textCol at 70% alpha.
        Icon(
            if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = if (passwordVisible.value) "Hide password" else "Show password",
            tint = textCol.copy(alpha = 0.7f)
        )
    }
}
