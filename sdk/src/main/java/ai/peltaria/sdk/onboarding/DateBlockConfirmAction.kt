/*
 * Handles confirmation of the date picker. It hides the picker, checks the selected day with
 * validateDate, and then either stores it at once or, in "datetime" mode, parks it in pendingDate
 * and opens the time picker. DateBlockTimeConfirmAction later reads and clears pendingDate, so for
 * datetime fields this action must run before that one.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class DateBlockConfirmAction(
    private val datePickerState: DatePickerState,
    private val isoFormatter: SimpleDateFormat,
    private val effectiveMode: String,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val showDatePicker: MutableState<Boolean>,
    private val block: ContentBlock,
    private val dateError: MutableState<String>,
    private val pendingDate: MutableState<String>,
    private val showTimePicker: MutableState<Boolean>,
    private val mode: String,
    private val displayFormatter: DateFormat,
    private val displayText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
        // If no day is selected (null millis) or validateDate returns false, the picker simply
        // closes and inputValues is left unchanged.
        datePickerState.selectedDateMillis?.let { millis ->
            if (validateDate(block, dateError, millis)) {
                val isoStr = isoFormatter.format(Date(millis))
                if (effectiveMode == "datetime") {
                    // Keep the picked date until the time picker supplies the time part
                    pendingDate.value = isoStr
                    showTimePicker.value = true
                } else {
                    displayText.value = formatForDisplay(block, mode, isoFormatter, displayFormatter, isoStr)
                    // The stored value is the ISO string, while displayText gets the formatted
                    // version.
                    inputValues[fieldId] = isoStr
                    persistAgeIfDate(mode, inputValues, fieldId, millis)
                }
            }
        }
    }
}
