/*
 * Draws one row of a year picker list. The row shows years[index], and the row is emphasized only
 * while it is the list's first visible item. Unlike the month row, the tap passes the year value
 * itself to YearSelectAction, so years may be in any order or range and the stored year still
 * matches the label. The selection states and input map are shared with the day and month rows, so
 * each tap rewrites the one date string under fieldId.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One row of the year wheel; the first visible row is highlighted. */
internal class YearItemContent(
    private val years: List<Int>,
    private val yearListState: LazyListState,
    private val highlightColor: Color,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
    private val selectedDay: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This throws IndexOutOfBoundsException if index is outside years.
        val year = years[index]
        // The top visible row gets the highlight color and 18sp bold text, and every other row is
        // gray at 14sp.
        val isCenter = yearListState.firstVisibleItemIndex == index
        Text(
            text = year.toString(),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable(onClick = YearSelectAction(year, inputValues, fieldId, selectedYear, selectedMonth, selectedDay)),
            color = if (isCenter) highlightColor else Color.Gray,
            fontSize = if (isCenter) 18.sp else 14.sp,
            fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
