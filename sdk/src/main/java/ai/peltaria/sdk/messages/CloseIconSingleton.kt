/*
 * Draws a gray 16dp close icon, or tells the composer to skip its group when the caller reports
 * nothing changed. The drawing is wrapped in a trace section only while tracing is active.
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
 * Same close icon as [SmallCloseIconSingleton], but 16dp.
 */
internal object CloseIconSingleton {
    /**
     * Example: changed = 2 gives 2 and 0xb = 2, so with a skipping composer the else branch runs;
     * changed = 0 or 3 always draws. composer must be non-null whenever the masked value is 2,
     * because the test dereferences it.
     */
    @Composable
    operator fun invoke(composer: Composer?, changed: Int) {
        // Skip when nothing changed and the composer allows skipping
        if (changed and 0xb != 2 || !composer!!.skipping){
            if (isTraceInProgress()) {
                traceEventStart(-1144156706, changed, -1,
                    "ai.peltaria.sdk.messages.ComposableSingletons\$InAppMessageRendererKt.lambda-2.<anonymous> (InAppMessageRenderer.kt:353)")
            }
            Icon(
            imageVector =
            Icons.Filled.Close
            , contentDescription =
            null
            , modifier =
            Modifier.size(16.dp)
            , tint =
            Color.Gray)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer!!.skipToGroupEnd()
        }
    }
}
