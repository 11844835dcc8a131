/*
 * Exercises remote config, experiments and variant assignment against the JSON tree that
 * useConfigTree points FirebaseFirestore at. Each start initialises the SDK and, unless told not
 * to, idles the main looper so the fetch callbacks run before the assertions. Editing the tree
 * file and then calling refresh or start again plays out a change on the server. tearDown clears
 * the tree property and the brand accent so the next test begins without them.
 */
package ai.peltaria.sdk.config

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    /**
     * A getter, so it reads PeltaRia.remoteConfig again after every initialize.
     */
    private val config get() = PeltaRia.remoteConfig

    @After
    fun tearDown() {
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
        PeltaRia.brandAccentHex = null
    }

    private fun start(apiKey: String = "test-key", fetch: Boolean = true) {
        PeltaRia.initialize(context, apiKey, PeltaRiaOptions(batchSize = 1), backend.baseUrl)
        // Idling the main looper lets the fetch listeners run; with fetch = false the test sees
        // the state before the fetch lands.
        if (fetch) shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startedSdkServesTheTreeAndTellsListenersOfARefreshThatRemovesAKey() {
        val tree = useConfigTree()
        val heard = mutableListOf<Map<String, Any>>()
        // Registered before the start, with no manager left from an earlier test, as in a new process.
        config.manager = null
        config.onChanged { heard += it }
        start()
        // max_items is expected as Long 5, and getAll must equal this map exactly.
        val all = mapOf("welcome_text" to "Hello", "max_items" to 5L, "brand_accent_color" to "#FF5722")
        assertEquals("Hello", config.get("welcome_text"))
        assertEquals(all, config.getAll())
        // Told the start's (empty) cached values, then the fetched ones.
        assertEquals(listOf(emptyMap(), all), heard)
        // The fetched brand_accent_color value also sets PeltaRia.brandAccentHex.
        assertEquals("#FF5722", PeltaRia.brandAccentHex)
        // The fetch sends a config_fetched event as the first event.
        val sent = JSONObject(backend.await("/v1/events").first().body).getJSONArray("events")
        assertEquals("config_fetched", sent.getJSONObject(0).getString("event"))

        // Dropped from the index: pruned from the flags.
        useConfigTree(tree) { it.getJSONObject("apps/test-key/config/flags_index").getJSONObject("flags").remove("max_items") }
        // A refresh rereads the edited tree; the key dropped from flags_index disappears from the
        // served values, and listeners hear the smaller map.
        config.refresh()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(config.get("max_items"))
        assertEquals(all - "max_items", heard.last())
    }

    @Test
    fun anIndexWhoseItemsCannotBeReadIsAFailedFetch() {
        useConfigTree()
        val db = FirebaseFirestore.getInstance()
        var completed: Boolean? = null
        // Reads the index first, then clears the tree before calling the handler, so the item
        // reads it starts find no tree.
        db.document("apps/test-key/config/flags_index").get().addOnSuccessListener { index ->
            clearConfigTree()
            IndexSnapshotHandler("flags", null, "config/flags_index", null, "config/flags", db, "apps/test-key", "flags", { _, _ -> }, { completed = it }, {})(index)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The completion callback gets false: the handler reports a failed fetch.
        assertEquals(false, completed)
    }

    @Test
    fun withoutAnIndexTheMegaDocIsReadWithFlagsWrappedOrBare() {
        useConfigTree()
        // Each start reinitialises with another app key whose tree has no flags_index; the two
        // keys cover the wrapped and the bare layout of the single config document.
        start("mega-key")
        assertEquals(mapOf("welcome_text" to "Hi"), config.getAll())
        start("bare-key")
        assertEquals(mapOf("welcome_text" to "Hey", "max_items" to 3L), config.getAll())
    }

    @Test
    fun cachedValuesAreServedBeforeAFetchCompletesAndWithoutTheNetwork() {
        val tree = useConfigTree()
        // The first start caches the fetched values; the second start has no tree to fetch from,
        // yet still serves Hello from the cache.
        start()
        clearConfigTree()
        start()
        assertEquals("Hello", config.get("welcome_text"))

        // The stored value becomes Bye, but until the looper runs the cached Hello is served.
        useConfigTree(tree) { it.getJSONObject("apps/test-key/flags/welcome_text").put("value", "Bye") }
        start(fetch = false)
        assertEquals("Hello", config.get("welcome_text"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Bye", config.get("welcome_text"))
    }

    @Test
    fun getVariantGivesTheWeightedVariantAndRecordsTheExposure() {
        useConfigTree()
        start()
        // With this tree, onboarding_copy resolves to the variant short.
        assertEquals("short", PeltaRia.experiments.getVariant("onboarding_copy"))
        assertNull(PeltaRia.experiments.getVariant("unknown"))
        // Only the found experiment is recorded as an exposure; the unknown one adds none.
        assertEquals(listOf(ExposureEntry("onboarding_copy", "short")), PeltaRia.experiments.getExposures())
    }

    @Test
    fun variantsFollowTheWeightsAndEachUserKeepsTheirs() {
        useConfigTree()
        start()
        var user = ""
        // The manager's user supplier reads the mutable `user`, so each getVariant call sees a
        // different user.
        val manager = ExperimentManager(PeltaRia.remoteConfigManager!!) { user }
        val picks = (1..2000).map { user = "user-$it"; manager.getVariant("pricing")!!.id }
        // About 30% of the 2000 users land in variant a, within 4 percentage points.
        assertEquals(0.3, picks.count { it == "a" } / 2000.0, 0.04)
        user = "user-7"
        // Asking again for user-7 gives the same variant as the seventh pick, so assignment is
        // stable per user.
        assertEquals(picks[6], manager.getVariant("pricing")!!.id)
    }
}
