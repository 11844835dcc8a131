/*
 * Composable "Cancel" button for the date block's time picker: pressing it sets the shared
 * showTimePicker flag to false and writes no picked value.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class FormInputDateBlockCloseButton(
    private val showTimePicker: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Remembered so the same click lambda is reused across recompositions; it captures the
        // showTimePicker held by this instance.
        val onClick = remember { { showTimePicker.value = false } }
        TextButton(
            onClick = onClick,
            content = { Text("Cancel") }
        )
    }
}
