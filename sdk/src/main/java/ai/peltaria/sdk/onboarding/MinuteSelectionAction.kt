/*
 * Handles a tap on one minute row of a date wheel: it stores that row's index as the minute,
 * re-emits the wheel's combined value, then plays a selection haptic.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import android.view.View
import androidx.compose.runtime.MutableIntState

internal class MinuteSelectionAction(
    private val index: Int,
    private val view: View,
    private val selectedMinute: MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
    private val selectedDay: MutableIntState,
    private val selectedHour: MutableIntState,
) : () -> Unit {

    override fun invoke() {
        // The minute is set first, so the minute state passed to emitWheelDate already holds the
        // tapped index when it runs.
        selectedMinute.dateWheelPickerSetMinute(index)
        emitWheelDate(showDate, showTime, inputValues, fieldId, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)
        HapticEngine.trigger(view, HapticType.SELECTION)
    }
}
