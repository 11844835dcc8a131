/*
 * Draws one row of a day picker list. Row index i shows day i+1 as two digits. It is styled with
 * the highlight color and 18sp bold text only while it is the list's first visible item, and gray
 * 14sp normal otherwise. Tapping runs a DaySelectAction that shares the selection states and input
 * map with the month and year rows, so a tap on any wheel rewrites the one date string under
 * fieldId.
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

/** One row of the day wheel; the first visible row is highlighted. */
internal class DayItemContent(
    private val dayListState: LazyListState,
    private val highlightColor: Color,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedDay: MutableIntState,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes are zero-based, so index 0 shows day 1 and index 30 shows day 31.
        val day = index + 1
        // firstVisibleItemIndex is read during composition, so the emphasis moves as the list
        // scrolls.
        val isCenter = dayListState.firstVisibleItemIndex == index
        Text(
            text = String.format("%02d", day),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable(onClick = DaySelectAction(day, inputValues, fieldId, selectedDay, selectedYear, selectedMonth)),
            color = if (isCenter) highlightColor else Color.Gray,
            fontSize = if (isCenter) 18.sp else 14.sp,
            fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
