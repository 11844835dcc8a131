/*
 * Draws one row of the year wheel inside a lazy list, mapping the row position to a calendar year
 * through the years list. To decide on highlighting, the row compares the year value, not its
 * position, with the shared year state. A tap passes that year and the shared states to a new
 * DateWheelYearClick.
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

internal class YearWheelItemContent(
    private val years: List<Int>,
    private val highlightColor: Color,
    private val wheelTextColor: Color,
    private val yearCentered: State<Int>,
    private val view: View,
    private val selectedYear: MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedMonth: MutableIntState,
    private val selectedDay: MutableIntState,
    private val selectedHour: MutableIntState,
    private val selectedMinute: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scopeParam: LazyItemScope, index: Int) {
        // The index must lie within years. For example, with years = [1990, 1991], row 1 shows and
        // selects 1991.
        val year = years[index]
        // The stored year is highlighted; nothing is before a tap stores a value.
        val isSelected = fieldId in inputValues && selectedYear.intValue == year
        // Because the check uses the year value, a stored year that is missing from years
        // highlights no row at all.
        val textColor = if (isSelected) highlightColor else wheelTextColor
        // Years print unpadded with toString, unlike the two-digit hour and minute rows. A
        // selected row is bold at 18 sp in the highlight color.
        Text(
            text = year.toString(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable { DateWheelYearClick(year, view, selectedYear, showDate, showTime, inputValues, fieldId, selectedMonth, selectedDay, selectedHour, selectedMinute)() },
            color = textColor,
            fontSize = if (isSelected) 18.sp else 14.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
