/*
 * Draws the 12dp gray close icon, the smallest of the three variants here, using the same skip
 * test and trace bracketing as the 16dp and 18dp versions.
 */
package ai.peltaria.sdk.messages

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Kept as an object with operator invoke, so callers write SmallCloseIconSingleton(composer,
 * changed) and no instance state exists.
 */
internal object SmallCloseIconSingleton {
    @Composable
    operator fun invoke(composer: Composer?, changed: Int) {
        // Skip when nothing changed and the composer allows skipping
        if (changed and 0xb != 2 || !composer!!.skipping){
            if (isTraceInProgress()) {
                traceEventStart(552716409, changed, -1,
                    "ai.peltaria.sdk.messages.ComposableSingletons\$InAppMessageRendererKt.lambda-1.<anonymous> (InAppMessageRenderer.kt:246)")
            }
            // A null contentDescription marks the icon as decorative, so it carries no spoken
            // label.
            Icon(
            imageVector =
            Icons.Filled.Close
            , contentDescription =
            null
            , modifier =
            Modifier.size(12.dp)
            , tint =
            Color.Gray)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Tells the composer to keep the group previously emitted for this icon unchanged.
            composer!!.skipToGroupEnd()
        }
    }
}
