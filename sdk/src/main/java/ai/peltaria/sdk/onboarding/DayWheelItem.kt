/*
 * Renders one row of the day wheel and turns a tap on it into a stored date. The row at zero-based
 * index shows day index+1 as two digits. It is drawn larger, bold and in highlightColor when
 * dayCentered holds that same index. A tap runs a DayPickClick built from the row's day and the
 * shared selected year, month and day states. That click writes the combined date string into
 * inputValues under fieldId.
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
import java.util.Locale

/**
 * Row of the day wheel in the date wheel picker; the centered row is highlighted.
 */
internal class DayWheelItem(
    private val highlightColor: Color, private val wheelTextColor: Color, private val dayCentered: State<Int>, private val inputValues: MutableMap<String, Any>, private val fieldId: String, private val view: View, private val selectedDay: MutableIntState, private val selectedYear: MutableIntState, private val selectedMonth: MutableIntState
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
                // Rows are zero-based while days start at 1, so index 0 shows "01" and index 30
                // shows "31".
                val day = index + 1
                // The check compares raw indices, not day numbers, so dayCentered must hold a row
                // index: a value of 4 highlights the row showing "05".
                val isCenter = dayCentered.value == index
                // Reading dayCentered.value here makes Compose redraw the row when the centered
                // index changes, and each redraw builds a fresh DayPickClick.
                Text(
                    String.format(Locale.US, "%02d", day),
                    fontSize = if (isCenter) 18.sp else 14.sp,
                    fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal,
                    color = if (isCenter) highlightColor else wheelTextColor,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clickable(onClick = DayPickClick(day, inputValues, fieldId, view, selectedDay, selectedYear, selectedMonth))
                )
    }
}
