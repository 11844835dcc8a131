/*
 * Draws one row of the minute wheel inside a lazy list, labelled with its index as a two-digit
 * minute. The row reads the shared minute state and the input map to decide whether to highlight
 * itself. A tap hands the same shared states to a new MinuteSelectionAction, which updates the
 * minute and re-emits the value.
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

internal class MinuteWheelItemContent(
    private val highlightColor: Color,
    private val wheelTextColor: Color,
    private val minuteCentered: State<Int>,
    private val view: View,
    private val selectedMinute: MutableIntState,
    private val showDate: Boolean,
    private val showTime: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val selectedYear: MutableIntState,
    private val selectedMonth: MutableIntState,
    private val selectedDay: MutableIntState,
    private val selectedHour: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scopeParam: LazyItemScope, index: Int) {
        // The stored minute is highlighted; nothing is before a tap stores a value.
        val isSelected = fieldId in inputValues && selectedMinute.intValue == index
        // Example: with the minute state at 30 and a value stored under fieldId, only row 30 is
        // drawn bold at 18 sp in the highlight color, while every other row stays at 14 sp.
        val textColor = if (isSelected) highlightColor else wheelTextColor
        // The index is the minute itself, so row 5 shows "05". Locale.US keeps the digits ASCII
        // whatever the device locale is.
        Text(
            text = String.format(Locale.US, "%02d", index),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .clickable { MinuteSelectionAction(index, view, selectedMinute, showDate, showTime, inputValues, fieldId, selectedYear, selectedMonth, selectedDay, selectedHour)() },
            color = textColor,
            fontSize = if (isSelected) 18.sp else 14.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
