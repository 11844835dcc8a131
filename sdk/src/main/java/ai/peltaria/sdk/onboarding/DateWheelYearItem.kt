/*
 * Draws one row of a scrolling year picker. The row is highlighted when it is the list's first
 * visible item, and on tap it runs a YearSelectAction built from the shared input map, the field
 * id and the three selected-date int states.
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

/** Renders a single year item in the year wheel. */
internal class DateWheelYearItem(
    private val years: List<Int>,
    private val yearListState: LazyListState,
    private val highlightColor: Color,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
    private val selectedDay: MutableIntState
) {
    /**
     * Item is an extension on LazyItemScope, so it can only be called inside a lazy list's item
     * content. index must lie within years.
     */
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val year = years[index]
        // Centre is judged by firstVisibleItemIndex, so the top visible row wins. If index 5 is
        // scrolled to the top, that year shows bold at 18sp and the others gray at 14sp.
        val isCenter = yearListState.firstVisibleItemIndex == index
        // The action is rebuilt on every recomposition, and the clickable lambda invokes it.
        val onClick = YearSelectAction(year, inputValues, fieldId, selectedYear, selectedMonth, selectedDay)
        Text(
            text = year.toString(),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable { onClick() },
            color = if (isCenter) highlightColor else Color.Gray,
            fontSize = if (isCenter) 18.sp else 14.sp,
            fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
