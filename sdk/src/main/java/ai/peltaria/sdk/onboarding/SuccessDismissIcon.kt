/*
 * Draws the close icon of the success dismiss button as a composable called like a function, with
 * its content description fixed at construction.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Close icon of the success dismiss button.
 */
internal class SuccessDismissIcon(
    val successDismissCd: String,
) {
    @Composable
    operator fun invoke() {
        // Tinted white at 80% alpha and sized 16 dp, with the description read out by screen
        // readers.
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = successDismissCd,
            modifier = Modifier
                .size(16.dp),
            tint = Color.White.copy(alpha = 0.8f),
        )
    }
}
