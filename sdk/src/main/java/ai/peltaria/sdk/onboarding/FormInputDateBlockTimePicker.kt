package ai.peltaria.sdk.onboarding

import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Draws a Material 3 TimePicker bound to the caller's TimePickerState, which the submit button
 * reads on confirm.
 */
internal class FormInputDateBlockTimePicker(
    private val highlightColor: Color?,
    private val timePickerState: TimePickerState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (highlightColor != null) {
            // The dial selector and selected AM/PM segment use the highlight at full strength,
            // while the selected hour or minute box uses it at 20% alpha.
            TimePicker(
                state = timePickerState,
                colors = TimePickerDefaults.colors(
                    selectorColor = highlightColor,
                    periodSelectorSelectedContainerColor = highlightColor,
                    timeSelectorSelectedContainerColor = highlightColor.copy(alpha = 0.2f)
                )
            )
        } else {
            // Without a highlight, the library's default picker colors apply.
            TimePicker(state = timePickerState)
        }
    }
}
