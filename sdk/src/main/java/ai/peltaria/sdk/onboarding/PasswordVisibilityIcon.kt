package ai.peltaria.sdk.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Visibility toggle icon of the password field. Renders an eye
 * (open) when the password is hidden — i.e. tapping reveals — and
 * eye-off (closed) when the password is visible.
 *
 * Tint follows the text colour at 70 % alpha.
 */
@Composable
internal fun PasswordVisibilityIcon(
    textCol: Color,
    passwordVisible: MutableState<Boolean>,
) {
    // The icon shows the action a tap performs, not the current state: visible password gives
    // eye-off. The content description follows the same rule, and the 70% alpha keeps it dimmer
    // than the entered text.
    Icon(
        imageVector = if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = if (passwordVisible.value) "Hide password" else "Show password",
        tint = textCol.copy(alpha = 0.7f),
    )
}
