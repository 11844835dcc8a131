package ai.peltaria.sdk.onboarding

/**
 * Measurement unit descriptor: value range, step, display decimals and
 * the `factor`/`offset` conversion values.
 */
data class MeasurementUnit(
    val id: String,
    val label: String,
    val min: Double,
    val max: Double,
    val step: Double,
    val decimals: Int,
    val factor: Double,
    val offset: Double,
)
