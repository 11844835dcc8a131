/*
 * Builds the content of an outlined provider button: when the icon string has non-whitespace
 * characters it is rendered as styled text, and the label follows it. The constructor fixes every
 * value once, so each invocation draws the same pair.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row content of an outlined social provider button: optional icon, then the label.
internal class OutlinedProviderLabelContent(
    private val providerIcon: String,
    private val providerIconColor: Color,
    private val providerIconFontSize: TextUnit,
    private val providerIconFontWeight: FontWeight,
    private val displayLabel: String,
    private val textColor: Color,
) {
    /**
     * Places the icon before the label so the label sits after it, separated by 8dp, within the
     * caller's row.
     */
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        // Show provider icon if configured
        if (providerIcon.isNotBlank()) {
            // The icon is text, not an image, so its look depends on providerIconFontSize and
            // providerIconFontWeight.
            Text(
                text = providerIcon,
                fontSize = providerIconFontSize,
                fontWeight = providerIconFontWeight,
                color = providerIconColor,
                modifier = Modifier.padding(end = 8.dp)
            )
        }
        // Label styling is fixed at 17sp SemiBold; only its color is configurable.
        Text(text = displayLabel, color = textColor,
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}
