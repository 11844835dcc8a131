package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.unit.dp

/**
 * Close icon of the success dismiss button.
 */
internal class SuccessDismissIcon(
    val successDismissCd: String,
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        // The label comes from successDismissCd; a 16dp white icon at 0.8 alpha stays slightly
        // muted against the toast.
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Filled.Close,
            contentDescription = successDismissCd,
            modifier = androidx.compose.ui.Modifier
                .size(16.dp),
            tint = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.8f),
        )
    }
}
