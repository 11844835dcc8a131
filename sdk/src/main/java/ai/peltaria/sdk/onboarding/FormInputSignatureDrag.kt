/*
 * Extends the in-progress signature stroke in currentLine, which the start handler resets and the
 * end handler commits.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class FormInputSignatureDrag(
    private val currentLine: MutableState<List<Offset>>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        // Uses the absolute pointer position, not the drag delta.
        currentLine.value =
            currentLine.value +
                change.position
    }
}
