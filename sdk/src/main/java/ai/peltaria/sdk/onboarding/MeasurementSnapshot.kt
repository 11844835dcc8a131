package ai.peltaria.sdk.onboarding

/**
 * Snapshot of one measurement input's state: the raw input values, the
 * payload map, and the snapped base-unit and display values.
 */
data class MeasurementSnapshot(
    val inputValues: Map<String, Any?>,
    val payload: Map<String, Any>,
    /** snapped base-unit value + display value */
    val snappedBase: Double,
    val display: Double,
)
