package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType

// Selects the tapped month (index is zero-based), publishes the new value and gives haptic feedback.
internal class DateWheelMonthClick(
    private val index: Int,
    private val view: android.view.View,
    private val selectedMonth: androidx.compose.runtime.MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: androidx.compose.runtime.MutableIntState,
    private val selectedDay: androidx.compose.runtime.MutableIntState,
    private val selectedHour: androidx.compose.runtime.MutableIntState,
    private val selectedMinute: androidx.compose.runtime.MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The wheel row index is zero-based but the stored month is one-based, so row 0 stores 1
        // and row 11 stores 12.
        setWheelMonth(selectedMonth, index + 1)
        // The month state must be set first, because this reads every wheel state to build the
        // published value.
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
        // Haptic feedback comes last, only after the value has been stored and published.
        HapticEngine.trigger(view, HapticType.SELECTION)
    }
}
