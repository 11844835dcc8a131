package ai.peltaria.sdk.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class PasswordVisibilityIcon(private val textCol: Color, private val passwordVisible: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The icon shows the action a tap would take: the "hide" icon while the text is visible.
        if (passwordVisible.value) {
            Icon(Icons.Filled.VisibilityOff, contentDescription = "Hide password", tint = textCol.copy(alpha = 0.7f))
        } else {
            Icon(Icons.Filled.Visibility, contentDescription = "Show password", tint = textCol.copy(alpha = 0.7f))
        }
    }
}
