package ai.peltaria.sdk.onboarding

import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Content of the time-picker dialog. When `highlightColor` is non-null,
 * the picker's selector and selected fields are painted in that colour;
 * otherwise the default Material3 colours are used.
 */
@Composable
internal fun TimePickerContent(
    highlightColor: Color?,
    timePickerState: TimePickerState,
) {
    // A null colour means the plain Material3 picker, not a picker with transparent highlights.
    if (highlightColor != null) {
        // Highlight colour on the clock selector and the selected AM/PM
        // period; the selected time field gets a 20 % tint of it. All other
        // colours keep their Material3 defaults.
        @Suppress("DEPRECATION")
        TimePicker(
            state = timePickerState,
            colors = TimePickerDefaults.colors(
                selectorColor = highlightColor,
                periodSelectorSelectedContainerColor = highlightColor,
                timeSelectorSelectedContainerColor = highlightColor.copy(alpha = 0.20f),
            ),
        )
    } else {
        // Same state object in both branches, so switching highlight on or off keeps the selected
        // hour and minute.
        TimePicker(state = timePickerState)
    }
}
