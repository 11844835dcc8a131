/*
 * Finishes a time pick by building a UTC Calendar value from the picker's hour and minute and
 * writing it to inputValues[fieldId] and the display text. In "datetime" mode with a pending date
 * from DateBlockConfirmAction, the time is merged onto that date and pendingDate is then reset.
 * Otherwise the time is applied to the current moment.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class DateBlockTimeConfirmAction(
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
    private val displayText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showTimePicker.value = false
        // An empty pendingDate means no date was confirmed, so even in datetime mode control goes
        // to the time-only branch.
        if (effectiveMode == "datetime" && pendingDate.value.isNotEmpty()) {
            try {
                val baseDate = isoFormatter.parse(pendingDate.value)
                if (baseDate != null) {
                    val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    cal.time = baseDate
                    cal.set(Calendar.HOUR_OF_DAY, timePickerState.hour)
                    cal.set(Calendar.MINUTE, timePickerState.minute)
                    // For example, picking 9:30 sets hour 9, minute 30 and second 0 on the parsed
                    // date before isoFormatter formats it back.
                    cal.set(Calendar.SECOND, 0)
                    val combined = isoFormatter.format(cal.time)
                    displayText.value = formatForDisplay(block, mode, isoFormatter, displayFormatter, combined)
                    inputValues[fieldId] = combined
                }
            } catch (e: Exception) {
                // Fall back to the date alone if it cannot be combined with the time
                displayText.value = formatForDisplay(block, mode, isoFormatter, displayFormatter, pendingDate.value)
                inputValues[fieldId] = pendingDate.value
            }
            // Reset on the success, fallback and null-parse paths alike, so a later time pick
            // cannot reuse an old date. On the null-parse path nothing is stored.
            pendingDate.value = ""
        } else {
            // Calendar.getInstance starts from now, so only the hour, minute and second are
            // replaced. The date part and milliseconds stay those of the current moment.
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.set(Calendar.HOUR_OF_DAY, timePickerState.hour)
            cal.set(Calendar.MINUTE, timePickerState.minute)
            cal.set(Calendar.SECOND, 0)
            val timeStr = isoFormatter.format(cal.time)
            displayText.value = formatForDisplay(block, mode, isoFormatter, displayFormatter, timeStr)
            inputValues[fieldId] = timeStr
        }
    }
}
