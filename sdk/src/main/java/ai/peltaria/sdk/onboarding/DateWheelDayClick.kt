/*
 * Each day row in DateWheelDayItem gets one of these as its onClick. The tapped day is fixed when
 * it is built, while year, month, hour and minute are shared state objects that are read only when
 * the tap happens.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import android.view.View
import androidx.compose.runtime.MutableIntState

// Selects the tapped day, publishes the new value and gives haptic feedback.
internal class DateWheelDayClick(
    private val day: Int,
    private val view: View,
    private val selectedDay: MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
    private val selectedHour: MutableIntState,
    private val selectedMinute: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // setWheelDay runs before emitWheelDate, so the selectedDay state passed to emitWheelDate
        // has already been acted on for this tap.
        setWheelDay(selectedDay, day)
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
        // The haptic comes last, after the value has been passed on.
        HapticEngine.trigger(view, HapticType.SELECTION)
    }
}
