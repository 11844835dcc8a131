/*
 * Draws an 18dp dark gray close icon with no content description, so accessibility services get no
 * label for it. On a skippable recomposition it jumps past its group instead.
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

internal object DarkCloseIconSingleton {
    @Composable
    operator fun invoke(composer: Composer?, changed: Int) {
        // Skip when nothing changed and the composer allows skipping
        if (changed and 0xb != 2 || !composer!!.skipping){
            if (isTraceInProgress()) {
                // Start and end are each guarded by isTraceInProgress, so with tracing off neither
                // call is made. The key and name passed here are fixed for this icon.
                traceEventStart(-1027421338, changed, -1,
                    "ai.peltaria.sdk.messages.ComposableSingletons\$InAppMessageRendererKt.lambda-3.<anonymous> (InAppMessageRenderer.kt:706)")
            }
            Icon(
            imageVector =
            Icons.Filled.Close
            , contentDescription =
            null
            , modifier =
            Modifier.size(18.dp)
            , tint =
            Color.DarkGray)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // This line is reached only after composer.skipping was read, so composer is non-null
            // here.
            composer!!.skipToGroupEnd()
        }
    }
}
