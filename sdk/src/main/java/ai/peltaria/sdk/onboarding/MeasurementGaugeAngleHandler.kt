package ai.peltaria.sdk.onboarding

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.atan2

// Map the pointer angle onto the [min,max] arc (wrap across 360).
internal class MeasurementGaugeAngleHandler(
    private val pointerInputScope: PointerInputScope,
    private val startDeg: Double,
    private val sweepDeg: Double,
    private val onPick: (Double) -> Unit,
    private val unit: MeasurementUnit,
    private val range: Double,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        val cx = pointerInputScope.size.width / 2f
        val cy = pointerInputScope.size.height / 2f
        // Screen y grows downward, so angles run clockwise from +x within -180..180.
        val ang = Math.toDegrees(atan2((change.position.y - cy).toDouble(), (change.position.x - cx).toDouble()))
        var norm = ang
        // Wrapping by 360 keeps arcs crossing 0° continuous. E.g. start 135, sweep 270, pointer 0°
        // gives 360, f≈0.833.
        if (norm < startDeg) norm += 360.0
        // Outside the arc, the value pins to the nearest end: past the first half of the gap, the start.
        val pastEnd = norm - startDeg - sweepDeg
        val f = if (pastEnd > (360.0 - sweepDeg) / 2) 0.0 else ((norm - startDeg) / sweepDeg).coerceIn(0.0, 1.0)
        onPick(unit.min + f * range)
    }
}
