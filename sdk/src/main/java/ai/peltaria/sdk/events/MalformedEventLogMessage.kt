/*
 * Lazily builds a log line from the wrapped exception's message.
 */
package ai.peltaria.sdk.events

internal class MalformedEventLogMessage(private val e: Exception) : () -> String {
    override fun invoke(): String = "Skipping persisted event with malformed JSON: ${e.message}"
}
