/*
 * Renders one fixed-width wheel picker entry inside a lazy list. The number at index is formatted,
 * joined with its unit and styled by whether it matches the shared centered index. Because that
 * index is a State read during composition, items restyle whenever the centered entry changes.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/** Wide mode: emphasized center, dimmed neighbors. */
internal class WheelPickerWideItem(
    val values: List<Double>,
    val unitPos: String,
    val unitStr: String,
    val highlightColor: Color,
    val itemWidth: Dp,
    val centeredIndex: State<Int>,
    val decimals: Int,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val value = values[index]
        // Whole numbers print with no fraction, so 70.0 shows as "70" and 70.5 with decimals 1
        // shows as "70.5". Values outside the Long range clamp and so take the format branch.
        val formatted = if (value == value.toLong().toDouble()) {
            value.toLong().toString()
        } else {
            String.format(Locale.US, "%.${decimals}f", value)
        }
        // "before" or "prefix" puts the unit first; any other position appends it. No space is
        // inserted, so 70 with "kg" becomes "70kg".
        val display = if (unitPos == "before" || unitPos == "prefix") "$unitStr$formatted" else "$formatted$unitStr"
        // Center state is read from the shared centered index on every composition
        val isCenter = index == centeredIndex.value
        val fontSize = if (isCenter) 28.sp else 18.sp
        val fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal
        val textColor = if (isCenter) highlightColor else highlightColor.copy(alpha = 0.45f)
        // Center item is announced politely to screen readers
        Text(
            text = display,
            modifier = Modifier
                .width(itemWidth)
                .then(
                    if (isCenter) Modifier.semantics {
                        // Only the centered entry is a live region, so screen readers announce
                        // each newly centered value.
                        liveRegion = LiveRegionMode.Polite
                        contentDescription = display
                    } else Modifier
                ),
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            textAlign = TextAlign.Center
        )
    }
}
