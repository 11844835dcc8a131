/*
 * Draws the eye icon of a password field from a shared visibility flag, which is read again on
 * each recomposition.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class FormInputPasswordToggleIcon(private val textCol: Color, private val passwordVisible: MutableState<Boolean>) {
    @Composable
    public operator fun invoke() {
        // While the password is visible, the icon and its label offer hiding it. The tint is the
        // text colour at 70 percent alpha.
        Icon(imageVector = if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = if (passwordVisible.value) "Hide password" else "Show password", tint = textCol.copy(alpha = 0.7f))
    }
}
