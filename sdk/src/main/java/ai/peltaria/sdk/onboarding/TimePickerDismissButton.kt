package ai.peltaria.sdk.onboarding

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Dismiss / cancel button on the time-picker dialog. Dismisses the
 * picker without committing a time.
 */
@Composable
internal fun TimePickerDismissButton(showTimePicker: MutableState<Boolean>) {
    // Remembered once so the onClick lambda stays the same instance
    // across recompositions.
    val onDismiss = remember {
        // Because the lambda is remembered without keys, a different showTimePicker passed on a
        // later recomposition is ignored and the first state object keeps being written.
        hideTimePickerAction(showTimePicker)
    }
    // Only hides the dialog; the picker state and any pending date are left untouched.
    TextButton(
        onClick = onDismiss,
        content = { Text("Cancel") },
    )
}
