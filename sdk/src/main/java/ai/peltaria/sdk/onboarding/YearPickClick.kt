package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import android.view.View
import androidx.compose.runtime.MutableIntState
import java.util.Locale

/**
 * Click on a year row of the date wheel picker: selects the year
 * and stores the date as yyyy-MM-dd under the field id.
 */
internal class YearPickClick(
    private val year: Int, private val inputValues: MutableMap<String, Any>, private val fieldId: String, private val view: View, private val selectedYear: MutableIntState, private val selectedMonth: MutableIntState, private val selectedDay: MutableIntState
) : () -> Unit {
    override fun invoke() {
                // The year is taken as passed in; the other two parts come from the shared states
                // as they stand.
                selectedYear.intValue = year
                // %04d zero-pads short years, e.g. year 987 with month 1 and day 2 gives
                // "0987-01-02".
                val date = String.format(Locale.US, "%04d-%02d-%02d", selectedYear.intValue, selectedMonth.intValue, selectedDay.intValue)
                inputValues[fieldId] = date
                HapticEngine.trigger(view, HapticType.SELECTION)
    }
}
