/*
 * Checks PeltaRia.deepLinks.handleURL end to end: the delegate gets the URL with its parsed query
 * parameters, and a deep_link_handled event reaches the backend.
 */
package ai.peltaria.sdk

import ai.peltaria.stubs.BackendServer
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinksModuleTest {
    private val backend = BackendServer()

    @After
    fun tearDown() {
        PeltaRia.stop()
        backend.stop()
    }

    @Test
    fun handleURLHandsTheQueryToTheDelegateAndTracksItButSkipsAMalformedURL() {
        // batchSize 1 posts each event on its own, so no flush is needed before awaiting the
        // backend.
        PeltaRia.initialize(ApplicationProvider.getApplicationContext(), "key-1", PeltaRiaOptions(batchSize = 1), backend.baseUrl)
        val received = mutableListOf<Pair<String, Map<String, String>>>()
        PeltaRia.deepLinks.setDelegate { url, params -> received += url to params }
        // A string that is not a valid link must not reach the delegate.
        PeltaRia.deepLinks.handleURL("::not a link?a=1")
        // The repeated `code` key expects the first value to win: SPRING, not OTHER.
        val url = "myapp://promo?code=SPRING&ref=mail&code=OTHER"
        PeltaRia.deepLinks.handleURL(url)

        assertEquals(listOf(url to mapOf("code" to "SPRING", "ref" to "mail")), received)
        // Only the first event of the first request is checked, so the malformed URL must not have
        // produced an earlier event.
        val event = JSONObject(backend.await("/v1/events").first().body).getJSONArray("events").getJSONObject(0)
        assertEquals("deep_link_handled", event.getString("event"))
        assertEquals(url, event.getJSONObject("properties").getString("url"))
    }
}
