/*
 * Tap handler for a day row that records the day, then rebuilds the whole date from the three
 * shared states.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableIntState
import java.util.Locale

/** Selects the tapped day and stores the date as yyyy-MM-dd under [fieldId]. */
internal class DaySelectAction(
    private val day: Int,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedDay: MutableIntState,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // This is set before formatting so the string uses the new day: year 1990, month 3, tapped
        // day 7 gives "1990-03-07".
        selectedDay.intValue = day
        inputValues[fieldId] = String.format(Locale.US, "%04d-%02d-%02d", selectedYear.intValue, selectedMonth.intValue, selectedDay.intValue)
    }
}
