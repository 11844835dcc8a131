/*
 * Runs the SDK against a BackendServer and checks the event pipeline: sending by batch size,
 * flushing when the process goes to the background, identify events, buffering before initialize,
 * and keeping unsent events across a restart. Each test starts the SDK through start or
 * initialize, and tearDown stops both the SDK and the server after every test.
 */
package ai.peltaria.sdk

import ai.peltaria.stubs.BackendServer
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PeltaRiaCoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()

    @After
    fun tearDown() {
        PeltaRia.stop()
        backend.stop()
    }

    /**
     * A flushInterval of 3600 keeps timed flushes out of the test, so only a full batch or going
     * to the background sends events.
     */
    private fun start(batchSize: Int) =
        PeltaRia.initialize(context, "key-1", PeltaRiaOptions(batchSize = batchSize, flushInterval = 3600), backend.baseUrl)

    /**
     * Flattens the `events` arrays of all given requests into one list, in request order.
     */
    private fun events(requests: List<BackendServer.Request>): List<JSONObject> = requests.flatMap { r ->
        val array = JSONObject(r.body).getJSONArray("events")
        (0 until array.length()).map { array.getJSONObject(it) }
    }

    /**
     * Sends ON_START before ON_STOP so the stop is a real move down from STARTED; the tests treat
     * that stop as the app going to the background.
     */
    private fun goToBackground() {
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @Test
    fun startedSdkSendsFullBatchesAndTheRestOnGoingToTheBackground() {
        start(batchSize = 2)
        PeltaRia.track("signup", mapOf("plan" to "pro"))
        PeltaRia.track("open")
        // With batchSize 2, the second track fills the batch and sends it with no lifecycle
        // change.
        val first = backend.await("/v1/events")
        assertEquals("Bearer key-1", first[0].headers["Authorization"])
        assertEquals(listOf("signup", "open"), events(first).map { it.getString("event") })
        assertEquals("pro", events(first)[0].getJSONObject("properties").getString("plan"))

        PeltaRia.track("close")
        goToBackground()
        // count = 2 waits for the second request; the list holds both, so all three events come
        // back.
        val all = events(backend.await("/v1/events", count = 2))
        assertEquals(listOf("signup", "open", "close"), all.map { it.getString("event") })
        // client_seq rises by exactly one per event across both requests, for example 41, 42, 43.
        val seq = all.map { it.getLong("client_seq") }
        assertEquals(listOf(seq[0], seq[0] + 1, seq[0] + 2), seq)
        assertTrue(all.all { it.getString("anon_id").isNotEmpty() })
    }

    @Test
    fun identifySendsIdentifyEventsAndLaterEventsCarryTheUser() {
        // batchSize 3: the two identify events and the track fill one batch.
        start(batchSize = 3)
        PeltaRia.identify("user-1", mapOf("plan" to "free"))
        PeltaRia.identify("user-2")
        PeltaRia.track("after_identify")
        // Destructures exactly the three events of that single request.
        val (first, second, event) = events(backend.await("/v1/events"))
        val anonId = first.getString("anon_id")
        val props = first.getJSONObject("properties")
        assertEquals("identify", first.getString("event"))
        assertEquals("user-1", props.getString("user_id"))
        // The identify properties repeat the event's own anon_id.
        assertEquals(anonId, props.getString("anon_id"))
        assertEquals("free", props.getJSONObject("traits").getString("plan"))
        // A second identify names the user it replaces, and it has no traits key when none are
        // given.
        assertEquals("user-1", second.getJSONObject("properties").getString("previous_user_id"))
        assertFalse(second.getJSONObject("properties").has("traits"))
        // Later events carry the current user as a top-level user_id.
        assertEquals("user-2", event.getString("user_id"))
    }

    @Test
    fun eventsTrackedBeforeTheStartAreSentAfterItAndOverflowDropsTheOldest() {
        // Stopped first so the tracks land in the buffer kept before a start.
        PeltaRia.stop()
        (0..100).forEach { PeltaRia.track("early_$it") }
        // The buffer is full: an event of the SDK's own is dropped, not an app event.
        PeltaRia.trackInternal("sdk_event")
        // batchSize 100 means the buffered events go out together as one full batch.
        start(batchSize = 100)
        val names = events(backend.await("/v1/events")).map { it.getString("event") }
        // 101 app events were tracked and 100 arrive: early_0, the oldest, was dropped, and
        // sdk_event does not appear either.
        assertEquals((1..100).map { "early_$it" }, names)
    }

    @Test
    fun unsentEventsSurviveARestartAndMalformedPersistedOnesAreSkipped() {
        // The backend answers 503, so the flush fails and the events stay unsent.
        backend.answer("POST", "/v1/events", status = 503)
        start(batchSize = 10)
        PeltaRia.track("kept_1")
        PeltaRia.track("kept_2")
        goToBackground()
        // Waits for the failed attempt so the stop comes after it.
        backend.await("/v1/events")
        PeltaRia.stop()
        // Appends a line that is not JSON to the SDK's events file before the restart reads it
        // back.
        File(context.filesDir, "peltaria_events.jsonl").appendText("\n{not json")

        backend.answer("POST", "/v1/events", status = 200)
        start(batchSize = 10)
        goToBackground()
        // count = 2 includes the earlier 503 request; the last one is the send after the restart.
        val accepted = backend.await("/v1/events", count = 2).last()
        // Only the two tracked events come back; the malformed line gives none.
        assertEquals(listOf("kept_1", "kept_2"), events(listOf(accepted)).map { it.getString("event") })
    }
}
