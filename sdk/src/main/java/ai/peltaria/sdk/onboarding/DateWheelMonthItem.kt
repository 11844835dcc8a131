/*
 * Draws one row of a lazy month wheel, labeled from the caller's months list and wired to
 * DateWheelMonthClick. Labels are taken by list position, but the selection is stored one-based in
 * selectedMonth. For that reason the row index is compared as index + 1 here, and the click
 * handler shifts it the same way. The shared year, day, hour and minute states pass through
 * untouched, so a tap on any month row can emit a complete value.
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

// One row of the month wheel; the centered row is drawn larger, bold and highlighted.
internal class DateWheelMonthItem(
    private val months: List<String>,
    private val highlightColor: Color,
    private val wheelTextColor: Color,
    private val monthCentered: State<Int>,
    private val view: View,
    private val selectedMonth: MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedDay: MutableIntState,
    private val selectedHour: MutableIntState,
    private val selectedMinute: MutableIntState,
) {
    /**
     * Called for each visible item. The raw zero-based index, not the month number, goes to
     * DateWheelMonthClick, which adds 1 itself. For example, with selectedMonth at 3 and an entry
     * stored under fieldId, only row index 2 (the third label) is drawn at 18sp bold in
     * highlightColor. Every other row uses 14sp normal in wheelTextColor.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The stored month (one-based) is highlighted; nothing is before a tap stores a value.
        val isCenter = fieldId in inputValues && selectedMonth.intValue == index + 1
        // The index must stay below months.size, or the lookup throws.
        Text(
            text = months[index],
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable(
                    onClick = DateWheelMonthClick(
                        index,
                        view,
                        selectedMonth,
                        showDate,
                        showTime,
                        inputValues,
                        fieldId,
                        selectedYear,
                        selectedDay,
                        selectedHour,
                        selectedMinute
                    )
                ),
            textAlign = TextAlign.Center,
            fontSize = if (isCenter) 18.sp else 14.sp,
            fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal,
            color = if (isCenter) highlightColor else wheelTextColor,
        )
    }
}
