/*
 * Turns a dismiss request into two steps: hide the tooltip through shared visibility state, wait,
 * then notify the owner.
 */
package ai.peltaria.sdk.messages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handles the tooltip dismiss lifecycle with animation delay (300ms).
 */
internal class TooltipDismissAction(
    private val dismissScope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val tooltipVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        dismissScope.launch {
            // Hiding first gives any exit animation 300 ms to play before onDismiss runs.
            tooltipVisible.value = false
            // If dismissScope is cancelled during this delay, onDismiss is not called.
            delay(300)
            onDismiss()
        }
    }
}
