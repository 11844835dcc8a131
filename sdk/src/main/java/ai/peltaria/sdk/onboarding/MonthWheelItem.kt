/*
 * Renders one row of the month wheel, labeled with months[index] and highlighted when
 * monthCentered equals the row's index. A tap runs a MonthPickClick, which stores index+1 as the
 * month number. The year and day come from the shared states, and the date goes into inputValues
 * under fieldId. The label at index 0 is therefore saved as month 01, so the months list must
 * match that numbering.
 */
package ai.peltaria.sdk.onboarding

import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Row of the month wheel in the date wheel picker; the centered row is highlighted.
 */
internal class MonthWheelItem(
    private val months: List<String>, private val highlightColor: Color, private val wheelTextColor: Color, private val monthCentered: State<Int>, private val inputValues: MutableMap<String, Any>, private val fieldId: String, private val view: View, private val selectedMonth: MutableIntState, private val selectedYear: MutableIntState, private val selectedDay: MutableIntState
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
                // Like the day wheel, this compares row indices: monthCentered 2 highlights
                // months[2], whose tap stores month 03.
                val isCenter = monthCentered.value == index
                // months[index] throws IndexOutOfBoundsException if index reaches months.size, so
                // the wheel must not hold more rows than months has entries.
                Text(
                    months[index],
                    fontSize = if (isCenter) 18.sp else 14.sp,
                    fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal,
                    color = if (isCenter) highlightColor else wheelTextColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clickable(onClick = MonthPickClick(index, inputValues, fieldId, view, selectedMonth, selectedYear, selectedDay))
                )
    }
}
