package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/** Padded mode: compact row layout, active larger. */
internal class WheelPickerPaddedItem(
    val values: List<Double>,
    val unitPos: String,
    val unitStr: String,
    val highlightColor: Color,
    val centeredIndex: State<Int>,
    val decimals: Int,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val value = values[index]
        // Values beyond the Long range clamp in toLong, so they fall through to the decimals branch.
        val formatted = if (value == value.toLong().toDouble()) {
            value.toLong().toString()
        } else {
            // Fractions show the unit's decimals, e.g. 70.25 with 2 shows as "70.25".
            String.format(Locale.US, "%.${decimals}f", value)
        }
        val display = if (unitPos == "before" || unitPos == "prefix") "$unitStr$formatted" else "$formatted$unitStr"
        // Center state is read from the shared centered index on every composition
        val isCenter = index == centeredIndex.value
        // Center text is 22sp against 16sp for neighbors, smaller than wide mode's 28sp.
        val fontSize = if (isCenter) 22.sp else 16.sp
        val fontWeight = if (isCenter) FontWeight.Bold else FontWeight.Normal
        // Neighbors keep the highlight hue at 45% alpha instead of using a separate muted color.
        val textColor = if (isCenter) highlightColor else highlightColor.copy(alpha = 0.45f)
        // Center item is announced politely to screen readers
        Text(
            text = display,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
                .then(
                    if (isCenter) Modifier.semantics {
                        liveRegion = LiveRegionMode.Polite
                        // Only the centered row carries a content description, so screen readers
                        // hear the current value once.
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
