/*
 * During a drag, appends the pointer's absolute position, not the drag delta, to the current
 * stroke and marks the change consumed.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class SignatureDragHandler(
    private val current: SnapshotStateList<Offset>
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        current.add(change.position)
        change.consume()
    }
}
