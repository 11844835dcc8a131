package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import android.view.View
import androidx.compose.runtime.MutableIntState
import java.util.Locale

/**
 * Click on a day row of the date wheel picker: selects the day
 * and stores the date as yyyy-MM-dd under the field id.
 */
internal class DayPickClick(
    private val day: Int, private val inputValues: MutableMap<String, Any>, private val fieldId: String, private val view: View, private val selectedDay: MutableIntState, private val selectedYear: MutableIntState, private val selectedMonth: MutableIntState
) : () -> Unit {
    override fun invoke() {
                // The day is stored as picked; nothing here clamps it to the current month's
                // length, so day 31 with month 2 is written as given.
                selectedDay.intValue = day
                // Year and month are read from the shared states, so the stored string reflects
                // whatever the other wheels last set.
                val date = String.format(Locale.US, "%04d-%02d-%02d", selectedYear.intValue, selectedMonth.intValue, selectedDay.intValue)
                inputValues[fieldId] = date
                HapticEngine.trigger(view, HapticType.SELECTION)
    }
}
