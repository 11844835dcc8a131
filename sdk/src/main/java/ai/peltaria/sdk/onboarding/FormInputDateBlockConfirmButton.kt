/*
 * Renders the confirming text button of a time-picker dialog. Its click handler receives the
 * picker state, both formatters, the field's entry point in the shared inputValues map, the block
 * and both mode strings, and the MutableState holders for dialog visibility, pending date and
 * displayed text. These holders are passed in from outside, so the action's writes reach every
 * composable that reads them.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * OK button of the time-picker dialog; all captured state is handed unchanged to
 * DateBlockTimeConfirmAction, which does the committing.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class FormInputDateBlockConfirmButton(private val effectiveMode: String, private val isoFormatter: SimpleDateFormat, private val timePickerState: TimePickerState, private val inputValues: MutableMap<String, Any>, private val fieldId: String, private val showTimePicker: MutableState<Boolean>, private val pendingDate: MutableState<String>, private val block: ContentBlock, private val mode: String, private val displayFormatter: DateFormat, private val displayText: MutableState<String>) {
    @Composable
    public operator fun invoke() {
        // The action is built on every recomposition, with no remember around it.
        TextButton(onClick = DateBlockTimeConfirmAction(effectiveMode, isoFormatter, timePickerState, inputValues, fieldId, showTimePicker, pendingDate, block, mode, displayFormatter, displayText), content = { Text("OK") })
    }
}
