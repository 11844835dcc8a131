/*
 * Composable "OK" button for the date block's time picker. Its click runs a
 * DateBlockTimeConfirmAction given the picker state, both formatters, and the shared mutable state
 * that the other date-block pieces also hold, such as the showTimePicker flag that
 * FormInputDateBlockCloseButton clears. The state objects and map are passed by reference, so
 * whatever the action writes is visible to the composable that owns them.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * effectiveMode, mode and fieldId are all Strings, so the argument order in the call below must
 * match the action's parameter order; a swap would still compile.
 */
internal class FormInputDateBlockSubmitButton(
    private val effectiveMode: String,
    private val isoFormatter: SimpleDateFormat,
    private val timePickerState: TimePickerState,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val showTimePicker: MutableState<Boolean>,
    private val pendingDate: MutableState<String>,
    private val block: ContentBlock,
    private val mode: String,
    private val displayFormatter: DateFormat,
    private val displayText: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The action is built from the held state on each composition; the label is a plain "OK".
        TextButton(
            onClick = DateBlockTimeConfirmAction(
                effectiveMode,
                isoFormatter,
                timePickerState,
                inputValues,
                fieldId,
                showTimePicker,
                pendingDate,
                block,
                mode,
                displayFormatter,
                displayText
            ),
            content = { Text("OK") }
        )
    }
}
