package ai.peltaria.sdk.onboarding

import kotlin.jvm.internal.Ref

// Resets the accumulated drum drag distance.
internal class MeasurementDrumResetAccumulator(private val acc: Ref.FloatRef) : () -> Unit {
    override fun invoke() {
        // Zeroing drops any partial tick, so the next drag starts from a full 30px.
        acc.element = 0f
    }
}
