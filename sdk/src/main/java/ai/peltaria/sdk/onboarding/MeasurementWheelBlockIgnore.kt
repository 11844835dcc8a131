/*
 * Callback that takes a block id, an action and an optional value, and does nothing.
 */
package ai.peltaria.sdk.onboarding

// No-op three-argument callback.
internal object MeasurementWheelBlockIgnore : (String, String, String?) -> Unit {
    override fun invoke(
        blockId: String,
        action: String,
        value: String?,
    ) {
    }
}
