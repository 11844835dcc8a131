/*
 * Tests screens shown through ScreenManager.shared in ScreenHostActivity. This covers single
 * screens, a two-screen flow, queued screens, action vetoes and onAction, built-in actions, and
 * parsing of malformed screen configs. Each show request starts a host activity, which open then
 * launches from Robolectric's record. The delegate records presentations, dismissals and flow
 * results in calls, and its onScreenAction answer comes from the swappable veto. setUp gives the
 * SDK batchSize 1 and a long flush interval, so each event arrives alone. tearDown clears the
 * delegate and onAction on the shared manager so they don't carry into the next test.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.generated.PeltaRiaScreenDelegate
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    private val calls = mutableListOf<String>()
    /**
     * The delegate's onScreenAction returns whatever this gives; tests swap it to allow, refuse or
     * throw.
     */
    private var veto: () -> Boolean = { true }

    private val delegate = object : PeltaRiaScreenDelegate {
        override fun onScreenPresented(screenId: String) { calls += "presented $screenId" }
        // Records the "dismissed" flag from the result map.
        override fun onScreenDismissed(screenId: String, result: Map<String, Any?>) { calls += "dismissed $screenId ${result["dismissed"]}" }
        override fun onFlowCompleted(flowId: String, result: Map<String, Any?>) { calls += "flow $flowId $result" }
        override fun onScreenAction(screenId: String, action: Map<String, Any?>) = veto()
    }

    @Before
    fun setUp() {
        useConfigTree()
        // With batchSize 1 each event is sent alone, and the long flush interval keeps timed
        // flushes from mixing in.
        PeltaRia.initialize(app, "test-key", PeltaRiaOptions(batchSize = 1, flushInterval = 3600), backend.baseUrl)
        shadowOf(Looper.getMainLooper()).idle()
        ScreenManager.shared.setDelegate(delegate)
    }

    @After
    fun tearDown() {
        ScreenManager.shared.setDelegate(null)
        ScreenManager.shared.onAction = null
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
    }

    /** The host activity as the SDK last started it. */
    private fun open(): ActivityScenario<ScreenHostActivity> = ActivityScenario.launch(shadowOf(app).nextStartedActivity)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Waits for count event requests; with batch size 1, each holds one event.
     */
    private fun events(count: Int) = backend.await("/v1/events", count).map { JSONObject(it.body).getJSONArray("events").getJSONObject(0) }

    @Test
    fun showScreenShowsEverySectionAndANavigateActionOpensTheNextScreen() {
        var result: ScreenResult? = null
        // showScreen returns true for a known screen and sets lastScreenName to that screen's
        // name.
        assertTrue(ScreenManager.shared.showScreen("welcome") { result = it })
        assertEquals("Welcome screen", PeltaRia.lastScreenName)
        open().use {
            // The result callback has not run yet; it runs on dismissal.
            assertNull(result)
            listOf("Welcome", "Glad you came", "Lottie Animation", "Rive Animation", "Three steps", "Later").forEach {
                compose.onNodeWithText(it).assertExists()
            }
            compose.onNodeWithContentDescription("Team photo").assertExists()
            compose.onNodeWithText("Pro only").assertDoesNotExist()
            // Advancing the looper by 2 s makes the welcome screen's duration_ms at least 2000.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // "Go on" is a navigate action. It ends welcome with dismissed true and starts the
            // host for "second".
            click("Go on")
        }
        open().use { compose.onNodeWithContentDescription("Close").performClick() }

        assertEquals(listOf("presented welcome", "dismissed welcome true", "presented second", "dismissed second true"), calls)
        // The first event is config_fetched. The navigate action's screen_action event comes after
        // second's screen_presented.
        val sent = events(6)
        assertEquals(
            listOf("config_fetched", "screen_presented", "screen_dismissed", "screen_presented", "screen_action", "screen_dismissed"),
            sent.map { it.getString("event") },
        )
        val dismissed = sent[2].getJSONObject("properties")
        assertEquals("Welcome screen", dismissed.getString("screen_name"))
        assertTrue(dismissed.getInt("duration_ms") >= 2000)
        // The result carries the screen id, the dismissed flag and the same duration the event
        // reported.
        assertEquals(ScreenResult("welcome", true, durationMs = dismissed.getInt("duration_ms")), result)
        assertEquals("navigate", sent[4].getJSONObject("properties").getString("action_type"))
    }

    @Test
    fun aFlowOfTwoScreensCompletesWithItsCounts() {
        var result: FlowResult? = null
        assertTrue(ScreenManager.shared.showFlow("intro") { result = it })
        // "second" shows the sections of the experiment's variant "short".
        open().use { click("Next") }
        open().use { click("Later") }

        // durationMs is taken from the result itself because its value varies from run to run.
        assertEquals(FlowResult(completed = true, screensViewed = 2, durationMs = result!!.durationMs), result)
        assertEquals("flow intro {completed=true, screens_viewed=2, duration_ms=${result!!.durationMs}}", calls.last())
        val flow = events(8).single { it.getString("event") == "flow_completed" }.getJSONObject("properties")
        assertEquals("Intro", flow.getString("flow_name"))
        assertEquals(2, flow.getInt("screens_viewed"))
    }

    @Test
    fun aScreenWaitsForTheOneInFrontAndActionsPassTheVetoOrTheRegisteredOnAction() {
        // "welcome" is asked for while "second" is showing, so it waits behind it.
        ScreenManager.shared.showScreen("second")
        ScreenManager.shared.showScreen("welcome")
        open().use {
            // No second host starts while the first screen is open.
            assertNull(shadowOf(app).nextStartedActivity)
            // With the veto returning false, Next is not acted on and the screen stays.
            veto = { false }
            click("Next")
            val handled = mutableListOf<SectionAction>()
            // With the veto true and onAction registered, the action goes to onAction, which gets
            // Next once.
            ScreenManager.shared.onAction = { handled += it }
            veto = { true }
            click("Next")
            assertEquals(listOf(SectionAction.Next), handled)
            ScreenManager.shared.onAction = null
            // A throwing veto does not stop the action: this Next ends "second", which is reported
            // as dismissed false, and "welcome" opens next.
            veto = { error("broken veto") }
            click("Next")
        }
        open().use { compose.onNodeWithContentDescription("Close").performClick() }
        assertEquals(listOf("presented second", "dismissed second false", "presented welcome", "dismissed welcome true"), calls)
    }

    @Test
    fun builtInActionsRefuseUnsafeUrlsShareTrackAndSkipUnknownHaptics() {
        val view = View(app)
        // Records the view's haptic state before any action, as the baseline for the unknown
        // haptic type.
        val none = shadowOf(view).lastHapticFeedbackPerformed()
        // Parses the payload into an action and runs it against the app, an empty screen and the
        // view.
        fun run(payload: Map<String, Any>) =
            SectionContextAction(null, SectionAction.fromMap(payload), {}, app, ScreenConfig("s", "S", emptyList()), payload, view)()

        // A javascript: URL starts no activity, yet it is still reported as an open_url action.
        run(mapOf("type" to "open_url", "url" to "javascript:alert(1)"))
        assertNull(shadowOf(app).nextStartedActivity)
        run(mapOf("type" to "share", "text" to "Try it"))
        val chooser = shadowOf(app).nextStartedActivity
        // Sharing goes through a chooser that wraps an intent carrying the text as EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Try it", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        // An unknown haptic type performs nothing, while "heavy" performs LONG_PRESS.
        run(mapOf("type" to "haptic", "haptic_type" to "buzz"))
        assertEquals(none, shadowOf(view).lastHapticFeedbackPerformed())
        run(mapOf("type" to "haptic", "haptic_type" to "heavy"))
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(view).lastHapticFeedbackPerformed())
        // A track action sends its own event with its properties, followed by a screen_action.
        run(mapOf("type" to "track", "event" to "tapped", "properties" to mapOf("k" to "v")))

        // After dropping config_fetched, the unsafe URL, the share and both haptics give four
        // screen_action events. Then come "tapped" and the track's own screen_action.
        val sent = events(7).drop(1)
        assertEquals(listOf("open_url", "share", "haptic", "haptic"), sent.take(4).map { it.getJSONObject("properties").getString("action_type") })
        assertEquals("v", sent[4].getJSONObject("properties").getString("k"))
        assertEquals(listOf("tapped", "screen_action"), sent.drop(4).map { it.getString("event") })
    }

    @Test
    fun malformedScreenConfigsParseWithoutThrowing() {
        // The name 7 falls back to the id "x", and the dismiss value "no" gives the default. The
        // string and null sections are dropped. In the kept section, the id 3 becomes empty, the
        // non-map data becomes an empty map, the bad a11y label gives the default, and the bad
        // animation becomes EntranceAnimationConfig("none"). Variant a, whose only section is
        // unusable, and the key 5 are dropped.
        val screen = ScreenConfig.fromMap(
            "x",
            mapOf(
                "name" to 7,
                "dismiss" to "no",
                "sections" to listOf(
                    "hero", null,
                    mapOf("id" to 3, "type" to "hero", "data" to "none", "style" to "big", "a11y" to mapOf("label" to 2),
                        "entrance_animation" to mapOf("type" to 1, "duration_ms" to "fast")),
                ),
                "variants" to mapOf("a" to mapOf("sections" to listOf("bad")), "b" to mapOf("transition" to "fade"), 5 to emptyMap<String, Any>()),
            ),
        )
        assertEquals("x", screen.name)
        assertEquals(DismissConfig(), screen.dismiss)
        val section = ScreenSection("", "hero", emptyMap(), entranceAnimation = EntranceAnimationConfig("none"), a11y = AccessibilityConfig())
        assertEquals(listOf(section), screen.sections)
        assertEquals(setOf("b"), screen.variants.keys)
        // A navigate action without a screen_id, like an unknown action type, is read as Custom.
        assertEquals(SectionAction.Custom, SectionAction.fromMap(mapOf("type" to "navigate")))
        assertEquals(SectionAction.Custom, SectionAction.fromMap(mapOf("type" to "warp", "screen_id" to "x")))
    }
}
