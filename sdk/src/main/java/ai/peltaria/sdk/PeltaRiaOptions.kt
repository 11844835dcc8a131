package ai.peltaria.sdk

/**
 * All fields default, so PeltaRiaOptions() is valid; flushInterval, configTTL and vetoTimeout carry
 * no unit in code.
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
    val billingProvider: BillingProvider = BillingProvider.StoreKit2,
    val requireConsent: Boolean = false,
    val vetoTimeout: Long = 5L,
)
