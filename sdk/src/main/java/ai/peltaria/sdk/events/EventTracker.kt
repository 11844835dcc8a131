package ai.peltaria.sdk.events

import ai.peltaria.sdk.DeviceIdentity
import org.json.JSONObject
import java.util.UUID

/**
 * Turns a tracked event into the JSON the backend receives (ids of the device and user, time, the
 * per-device sequence number and the last screen) and queues it.
 */
internal class EventTracker(
    private val queue: EventQueue,
    private val identity: () -> DeviceIdentity,
    private val screenName: () -> String?,
) {
    fun track(event: String, properties: Map<String, Any?> = emptyMap(), timestamp: Long = System.currentTimeMillis()) {
        val id = identity()
        val json = JSONObject()
            .put("event_id", UUID.randomUUID().toString())
            .put("event", event)
            .put("properties", JSONObject(properties.filterValues { it != null }))
            .put("anon_id", id.anonId)
            .put("user_id", id.userId ?: JSONObject.NULL)
            .put("client_seq", ClientSeqCounter.next())
            .put("timestamp", timestamp)
        // The key is left out entirely when no screen is known.
        screenName()?.let { json.put("screen_name", it) }
        queue.enqueue(json)
    }
}
