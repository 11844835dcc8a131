package ai.peltaria.sdk.config

/** A single experiment exposure. */
data class ExposureEntry(val experimentId: String, val variant: String)
