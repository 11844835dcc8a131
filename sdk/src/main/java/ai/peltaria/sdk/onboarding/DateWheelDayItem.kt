/*
 * Draws one row of a lazy day wheel and wires its tap to DateWheelDayClick. The row's number comes
 * from its list index. Its highlight comes from the shared selectedDay state together with the
 * stored inputValues entry, so after a tap changes that state, the row it names is drawn as
 * selected when the wheel recomposes. The shared state objects given to the constructor pass
 * straight through to the click handler, which can then emit a full date and time.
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

// One row of the day wheel, shown as a two-digit day; the centered row is highlighted.
internal class DateWheelDayItem(
    private val highlightColor: Color,
    private val wheelTextColor: Color,
    private val dayCentered: State<Int>,
    private val view: View,
    private val selectedDay: MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
    private val selectedHour: MutableIntState,
    private val selectedMinute: MutableIntState,
) {
    /**
     * Called for each visible item with its list index. A fresh DateWheelDayClick is built each
     * time the row composes, and it captures that row's day.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Rows are zero-indexed but days start at 1: index 0 shows day 1 and index 30 shows day
        // 31.
        val day = index + 1
        // The stored day is highlighted; nothing is before a tap stores a value.
        val isCenter = fieldId in inputValues && selectedDay.intValue == day
        // The format pads to two digits, so day 7 reads "07". Locale.US keeps the digits ASCII
        // whatever the device locale is. A selected row uses 18sp bold in highlightColor and every
        // other row uses 14sp normal in wheelTextColor.
        Text(
            text = String.format(Locale.US, "%02d", day),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable(
                    onClick = DateWheelDayClick(
                        day,
                        view,
                        selectedDay,
                        showDate,
                        showTime,
                        inputValues,
                        fieldId,
                        selectedYear,
                        selectedMonth,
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
