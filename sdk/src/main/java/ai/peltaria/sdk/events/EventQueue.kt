package ai.peltaria.sdk.events

import ai.peltaria.sdk.Log
import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Tracked events waiting to be sent. They are kept in memory and in a file (one JSON event per line), so
 * a restart sends what was left; they go to the backend in batches of [batchSize], every
 * [flushIntervalSeconds], as soon as a full batch is waiting, and when the app goes to the background.
 * A full queue drops its oldest events and counts them in [DroppedEventsCounter]; the count rides along
 * with the next batch that the backend accepts.
 */
class EventQueue internal constructor(
    context: Context,
    private val endpoint: String,
    private val apiKey: String,
    private val batchSize: Int,
    flushIntervalSeconds: Long,
) {
    private val file = File(context.filesDir, FILE_NAME)
    private val events = ArrayList<JSONObject>()
    private val lock = Any()
    /**
     * With a single thread, flushes never overlap. The thread is a daemon, so it doesn't keep the
     * process alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "peltaria-events").apply { isDaemon = true }
    }

    init {
        load()
        // Events are loaded before the first flush is scheduled. With a fixed delay, the next
        // flush waits counting from the end of a slow send.
        executor.scheduleWithFixedDelay({ flush() }, flushIntervalSeconds, flushIntervalSeconds, TimeUnit.SECONDS)
    }

    fun enqueue(event: JSONObject) {
        val batchReady = synchronized(lock) {
            events.add(event)
            // Keeps the queue at MAX_EVENTS (1000) by dropping the oldest. Removing the head needs
            // a full file rewrite, not an append.
            val over = events.size - MAX_EVENTS
            if (over > 0) {
                events.subList(0, over).clear()
                DroppedEventsCounter.increment(over)
                Log.warning("Event queue full; dropped $over oldest event(s)")
                persist()
            } else {
                persist(added = event)
            }
            events.size >= batchSize
        }
        if (batchReady) executor.execute { flush() }
    }

    fun onAppBackground() {
        executor.execute { flush() }
    }

    fun onAppForeground() {
        // Sends what a send in the background could not.
        executor.execute { flush() }
    }

    internal fun shutdown() {
        executor.shutdownNow()
    }

    /** Sends batches until the queue is empty or the backend does not accept one. */
    private fun flush() {
        while (true) {
            // A copy of the first batchSize events. The send runs outside the lock, so enqueue is
            // never blocked by the network.
            val batch = synchronized(lock) { events.take(batchSize) }
            if (batch.isEmpty()) return
            // The count is read before the send and subtracted only after success, so a failed
            // send keeps it. Drops counted during the send stay for the next batch.
            val dropped = DroppedEventsCounter.peek()
            if (!send(batch, dropped)) return
            DroppedEventsCounter.subtract(dropped)
            synchronized(lock) {
                // Removes exactly the events that were sent. Events enqueued during the send stay
                // queued.
                events.removeAll(batch.toSet())
                persist()
            }
        }
    }

    private fun send(batch: List<JSONObject>, dropped: Int): Boolean {
        val body = JSONObject()
            .put("events", JSONArray(batch))
            .put("dropped_events", dropped)
            .toString()
        return try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Authorization", "Bearer $apiKey")
                connection.outputStream.use { it.write(body.toByteArray()) }
                val code = connection.responseCode
                // Any non-2xx response keeps the batch and ends this flush. The next timer, full
                // batch or app-state change retries it.
                if (code !in 200..299) Log.warning("Event batch rejected with HTTP $code; kept for the next flush")
                code in 200..299
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.warning("Event batch not sent: ${e.message}; kept for the next flush")
            false
        }
    }

    private fun load() {
        if (!file.exists()) return
        // Blank lines are skipped. The first append to a new file starts with a newline and leaves
        // one.
        file.readLines().filter { it.isNotBlank() }.forEach { line ->
            try {
                events.add(JSONObject(line))
            } catch (e: JSONException) {
                Log.warning(MalformedEventLogMessage(e))
            }
        }
    }

    /**
     * Appends [added] when it is the only change, else writes the whole queue. The appended event
     * starts a new line, so a cut-off last line can't swallow it.
     */
    private fun persist(added: JSONObject? = null) {
        try {
            if (added != null) file.appendText("\n$added") else file.writeText(events.joinToString("\n") { it.toString() })
        } catch (e: Exception) {
            Log.error("Could not persist the event queue: ${e.message}")
        }
    }

    private companion object {
        const val FILE_NAME = "peltaria_events.jsonl"
        const val MAX_EVENTS = 1000
        const val TIMEOUT_MS = 10_000
    }
}
