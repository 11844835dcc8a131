/*
 * Tap handler that ignores the tap offset, hides the keyboard if a controller is present, and then
 * clears focus.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Hides the keyboard and clears focus on a tap.
 */
internal class ClearFocusOnTap(
    val keyboardController: SoftwareKeyboardController?,
    val focusManager: FocusManager,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        keyboardController?.hide()
        focusManager.clearFocus()
    }
}
