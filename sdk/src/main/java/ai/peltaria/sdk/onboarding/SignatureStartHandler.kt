/*
 * Begins a new stroke by discarding any points left in the current stroke, then recording the
 * touch-down point.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

internal class SignatureStartHandler(
    private val current: SnapshotStateList<Offset>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        current.clear()
        current.add(offset)
    }
}
