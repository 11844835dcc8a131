/*
 * Builds the log text, read lazily, for a failed config_fetched event emit.
 */
package ai.peltaria.sdk.config

internal class ConfigFetchedEmitFailedMessage(
    private val e: Exception
) : () -> String {
    override fun invoke(): String = "config_fetched event emit failed: ${e.message}"
}
