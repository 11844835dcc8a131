/*
 * Tap handler for a year row that records the year, then rebuilds the whole date from the three
 * shared states.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableIntState
import java.util.Locale

/** Selects the tapped year and stores the date as yyyy-MM-dd under [fieldId]. */
internal class YearSelectAction(
    private val year: Int,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
    private val selectedDay: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // This is set first so the formatted string sees the tapped year.
        selectedYear.intValue = year
        // %04d pads the year to four digits: year 987 with month 6 and day 9 gives "0987-06-09".
        inputValues[fieldId] = String.format(Locale.US, "%04d-%02d-%02d", selectedYear.intValue, selectedMonth.intValue, selectedDay.intValue)
    }
}
