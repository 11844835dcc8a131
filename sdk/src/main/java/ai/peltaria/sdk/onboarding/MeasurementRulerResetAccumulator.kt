package ai.peltaria.sdk.onboarding

import kotlin.jvm.internal.Ref

// Resets the accumulated ruler drag distance.
internal class MeasurementRulerResetAccumulator(private val acc: Ref.FloatRef) : () -> Unit {
    override fun invoke() {
        // Zeroing drops any partial tick, so the next drag starts from a full 16px.
        acc.element = 0f
    }
}
