/*
 * Turns drag deltas into ruler steps. Pixels collect in the shared accumulator, and each full 16
 * px picks the neighbouring value: one index lower for a positive drag, one higher for a negative
 * drag, clamped to the list ends.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

// 16px per ruler tick.
internal class MeasurementRulerDragHandler(
    private val acc: Ref.FloatRef,
    private val selState: State<Int>,
    private val values: List<Double>,
    private val onPick: (Double) -> Unit,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        acc.element += dragAmount
        val stepPx = 16f
        // Leftover pixels stay in acc, so a 40 px drag gives two picks and carries 8 px into the
        // next event.
        while (acc.element >= stepPx) {
            val n = (selState.value - 1).coerceIn(0, values.lastIndex)
            onPick(values[n])
            acc.element -= stepPx
        }
        while (acc.element <= -stepPx) {
            val n = (selState.value + 1).coerceIn(0, values.lastIndex)
            onPick(values[n])
            acc.element += stepPx
        }
    }
}
