/*
 * Tap handler for a month row that records the month, then rebuilds the whole date from the three
 * shared states.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableIntState
import java.util.Locale

/** Selects the tapped month and stores the date as yyyy-MM-dd under [fieldId]. */
internal class MonthSelectAction(
    private val index: Int,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedMonth: MutableIntState,
    private val selectedYear: MutableIntState,
    private val selectedDay: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Converts the zero-based row to a calendar month: index 0 becomes 1 and index 11 becomes
        // 12.
        selectedMonth.intValue = index + 1
        // With year 2001, index 1 and day 15, this stores "2001-02-15".
        inputValues[fieldId] = String.format(Locale.US, "%04d-%02d-%02d", selectedYear.intValue, selectedMonth.intValue, selectedDay.intValue)
    }
}
