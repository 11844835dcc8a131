/*
 * Forwards every parameter unchanged to DateBlockTimeConfirmAction and uses the returned closure
 * as the click handler, so this composable keeps no state of its own and all writes on confirm
 * happen in that action.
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
 * Confirm button of the date field's time-picker dialog. The click action
 * is built by [DateBlockTimeConfirmAction] from the field's current state.
 */
@Composable
internal fun FormInputDateButton(
    effectiveMode: String,
    isoFormatter: SimpleDateFormat,
    timePickerState: TimePickerState,
    inputValues: MutableMap<String, Any>,
    fieldId: String,
    showTimePicker: MutableState<Boolean>,
    pendingDate: MutableState<String>,
    block: ContentBlock,
    mode: String,
    displayFormatter: DateFormat,
    displayText: MutableState<String>,
) {
    // The action is created again on each recomposition rather than remembered, so it always
    // captures the current mode, block and formatters.
    TextButton(
        onClick = DateBlockTimeConfirmAction(
            effectiveMode = effectiveMode,
            isoFormatter = isoFormatter,
            timePickerState = timePickerState,
            inputValues = inputValues,
            fieldId = fieldId,
            showTimePicker = showTimePicker,
            pendingDate = pendingDate,
            block = block,
            mode = mode,
            displayFormatter = displayFormatter,
            displayText = displayText,
        ),
    ) {
        // The literal label pairs with the "Cancel" label of TimePickerDismissButton.
        Text("OK")
    }
}
