package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import android.view.View
import androidx.compose.runtime.MutableIntState
import java.util.Locale

/**
 * Click on a month row of the date wheel picker: selects the month (1-based)
 * and stores the date as yyyy-MM-dd under the field id.
 */
internal class MonthPickClick(
    private val index: Int, private val inputValues: MutableMap<String, Any>, private val fieldId: String, private val view: View, private val selectedMonth: MutableIntState, private val selectedYear: MutableIntState, private val selectedDay: MutableIntState
) : () -> Unit {
    override fun invoke() {
                // Wheel rows are 0-based but the stored month is 1-based, so row 0 becomes month
                // 1, row 11 becomes month 12.
                selectedMonth.intValue = index + 1
                // Locale.US keeps the digits ASCII whatever the device locale is; e.g. 2024, 3, 7
                // gives "2024-03-07".
                val date = String.format(Locale.US, "%04d-%02d-%02d", selectedYear.intValue, selectedMonth.intValue, selectedDay.intValue)
                inputValues[fieldId] = date
                HapticEngine.trigger(view, HapticType.SELECTION)
    }
}
