package ai.peltaria.sdk.config

/** Experiment variant. */
data class ExperimentVariant(
    val id: String,
    val weight: Double,
    val config: Map<String, Any> = emptyMap(),
    val configRef: String? = null,
    val isControl: Boolean? = null,
    val variantDoc: String? = null
)
