/*
 * Built by DateWheelMonthItem as the onClick for one month row. It keeps the row's list index and
 * the shared wheel state objects. On a tap it converts the index to a month number, stores it,
 * passes all wheel values to emitWheelDate and ends with a selection haptic.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import android.view.View
import androidx.compose.runtime.MutableIntState

// Selects the tapped month (index is zero-based), publishes the new value and gives haptic feedback.
internal class DateWheelMonthClick(
    private val index: Int,
    private val view: View,
    private val selectedMonth: MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedDay: MutableIntState,
    private val selectedHour: MutableIntState,
    private val selectedMinute: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Adding 1 maps list rows to month numbers, so row 0 becomes month 1 and row 11 becomes
        // month 12. This is the same numbering DateWheelMonthItem uses when it picks the
        // highlighted row.
        setWheelMonth(selectedMonth, index + 1)
        // This runs after setWheelMonth, so emitWheelDate is handed selectedMonth after the
        // update.
        emitWheelDate(
            showDate,
            showTime,
            inputValues,
            fieldId,
            selectedYear,
            selectedMonth,
            selectedDay,
            selectedHour,
            selectedMinute
        )
        // Feedback follows the update and the emit.
        HapticEngine.trigger(view, HapticType.SELECTION)
    }
}
