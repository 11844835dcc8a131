package ai.peltaria.sdk

/**
 * Defaults are a flush interval of 30, batches of 20, a config TTL of 3600 and WARNING logging.
 */
data class PeltaRiaOptions(
    val flushInterval: Long = 30,
    val batchSize: Int = 20,
    val configTTL: Long = 3600,
    val logLevel: LogLevel = LogLevel.WARNING,
    val notificationIcon: Int = 0,
    /**
     * Framework name that created this PeltaRia instance; defaults to "native".
     */
    val framework: String = "native",
    /**
     * Version of the framework, if known.
     */
    val frameworkVersion: String? = null,
)
