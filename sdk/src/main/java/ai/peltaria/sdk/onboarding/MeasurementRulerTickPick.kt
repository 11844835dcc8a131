package ai.peltaria.sdk.onboarding

// Tap a tick to select its value.
internal class MeasurementRulerTickPick(
    private val onPick: (Double) -> Unit,
    private val values: List<Double>,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        // idx must lie within values, or this throws IndexOutOfBoundsException.
        onPick(values[idx])
    }
}
