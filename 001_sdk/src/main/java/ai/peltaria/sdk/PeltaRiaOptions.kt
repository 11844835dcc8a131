package ai.peltaria.sdk

/**
 * Defaults: flush every 30, batches of 20, config TTL 3600.
 */
data class PeltaRiaOptions(
    val flushInterval: Long = 30L,
    val batchSize: Int = 20,
    val configTTL: Long = 3600L,
    val logLevel: LogLevel = LogLevel.WARNING,
    val notificationIcon: Int = 0,
)
