/*
 * Draws one row of a month picker list. The label is months[index], and the row is emphasized only
 * while it is the list's first visible item. Tapping passes the row index, not the label, to
 * MonthSelectAction, which stores month index+1. The order of months therefore decides which month
 * number each label stands for. The selection states and input map are shared with the day and
 * year rows, so every tap rewrites the same date string under fieldId.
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

/** One row of the month wheel; the first visible row is highlighted. */
internal class MonthItemContent(
    private val monthListState: LazyListState,
    private val months: List<String>,
    private val highlightColor: Color,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedMonth: MutableIntState,
    private val selectedYear: MutableIntState,
    private val selectedDay: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The emphasis follows the top visible row, not the viewport's middle, and updates as the
        // list scrolls.
        val isCenter = monthListState.firstVisibleItemIndex == index
        // This throws IndexOutOfBoundsException if the list has more rows than months has entries.
        val month = months[index]
        Text(
            text = month,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable(onClick = MonthSelectAction(index, inputValues, fieldId, selectedMonth, selectedYear, selectedDay)),
            color = if (isCenter) highlightColor else Color.Gray,
            fontSize = if (isCenter) 18.sp else 14.sp,
            fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
