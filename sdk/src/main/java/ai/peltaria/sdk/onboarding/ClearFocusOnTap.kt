package ai.peltaria.sdk.onboarding

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Hides the keyboard and clears focus on a tap.
 */
internal class ClearFocusOnTap(
    val keyboardController: SoftwareKeyboardController?,
    val focusManager: FocusManager,
) : (androidx.compose.ui.geometry.Offset) -> Unit {
    /**
     * Hides the keyboard before clearing focus; a null controller skips only the hide.
     */
    override fun invoke(p1: androidx.compose.ui.geometry.Offset) {
        keyboardController?.hide()
        focusManager.clearFocus()
    }
}
