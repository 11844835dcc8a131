/*
 * Drives in-app messages end to end under Robolectric. start() loads the test config tree,
 * installs a recording delegate, initializes the SDK against a stub backend and builds a host
 * activity. Tracked events then act as triggers, and idle() drains the main looper and Compose so
 * the dialogs appear. Assertions read the delegate log, the dialogs still showing, the Compose
 * tree and the event batches the stub received. tearDown clears the delegate and stops the SDK, so
 * no test's delegate or messages reach the next test.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.generated.PeltaRiaInAppMessageDelegate
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InAppMessagesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val backend = BackendServer()
    /**
     * Delegate callbacks in call order, one space-joined line each, compared as a whole list in
     * the assertions.
     */
    private val calls = mutableListOf<String>()
    /**
     * The answer shouldShowMessage returns. Tests swap it between triggers to allow a message,
     * veto it or throw.
     */
    private var veto: (String) -> Boolean = { true }
    private lateinit var activity: ComponentActivity

    private val delegate = object : PeltaRiaInAppMessageDelegate {
        override fun onMessageShown(messageId: String, trigger: String) { calls += "shown $messageId $trigger" }
        override fun onMessageAction(messageId: String, action: String, data: Map<String, Any?>?) { calls += "action $messageId $action $data" }
        override fun onMessageDismissed(messageId: String) { calls += "dismissed $messageId" }
        override fun shouldShowMessage(messageId: String) = veto(messageId)
    }

    @After
    fun tearDown() {
        PeltaRia.inAppMessages.delegate = null
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
    }

    private fun start() {
        useConfigTree()
        // Set before the start: the manager made by the start must get it.
        PeltaRia.inAppMessages.delegate = delegate
        PeltaRia.initialize(ApplicationProvider.getApplicationContext(), "test-key", PeltaRiaOptions(batchSize = 1), backend.baseUrl)
        // The host activity is created after initialize. The first test reads the activity that
        // its CTA starts from this activity's shadow.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        idle()
    }

    /**
     * Both steps are needed: the looper runs posted work such as opening the dialog, and
     * waitForIdle lets Compose settle before any node is queried.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    private fun trigger(event: String) {
        PeltaRia.track(event)
        idle()
    }

    /** The properties of the first sent event named [name] whose properties hold [messageId]. */
    private fun sent(name: String, messageId: String): JSONObject {
        // Polls every 20 ms for up to 10 s because events reach the stub backend asynchronously.
        // Each request body is parsed as an object holding an events array, and all the requests
        // are flattened in arrival order before the search.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            backend.requests.flatMap { r -> JSONObject(r.body).getJSONArray("events").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
                .firstOrNull { it.getString("event") == name && it.getJSONObject("properties").optString("message_id") == messageId }
                ?.let { return it.getJSONObject("properties") }
            // Once the deadline passes, check throws an IllegalStateException that names the event
            // and the message.
            check(System.currentTimeMillis() < end) { "$name of $messageId not sent" }
            Thread.sleep(20)
        }
    }

    /**
     * getShownDialogs can keep dialogs that were later dismissed, so only those still showing are
     * counted.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().count { it.isShowing }

    @Test
    fun aTrackedTriggerShowsTheMessageAndItsCtaTracksOpensTheUrlAndTellsTheDelegate() {
        start()
        // Identifying the user first lets the message text be filled in with the user id, as the
        // next assertion checks.
        PeltaRia.identify("ann")
        trigger("open_pro")
        compose.onNodeWithText("Hi ann").assertIsDisplayed()
        compose.onNodeWithText("Pro is here").assertIsDisplayed()
        // The modal's card stands in the middle of the screen.
        assertTrue(compose.onNodeWithContentDescription("Close").getBoundsInRoot().top > 60.dp)

        compose.onNodeWithText("See plans").performClick()
        idle()
        // The CTA opens its URL through an activity start from the host activity, and it closes
        // the dialog as well.
        assertEquals("https://example.com/pro", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(0, dialogs())
        // The delegate sees shown with the trigger's event name, then the action with its data
        // map, then dismissed, in that order.
        assertEquals(listOf("shown welcome open_pro", "action welcome url {url=https://example.com/pro}", "dismissed welcome"), calls)
        assertEquals("url", sent("in_app_message_clicked", "welcome").getString("cta_action"))
    }

    @Test
    fun vetoesSuppressionAndUnknownTypesShowNothingAndOnlyOneMessageShowsAtATime() {
        start()
        veto = { false }
        trigger("open_pro")
        // A false veto means no dialog is ever created, not just one that is hidden.
        assertNull(ShadowDialog.getLatestDialog())

        // A veto that fails lets the message show; the earlier veto left no message presenting.
        veto = { error("host failed") }
        trigger("open_pro")
        compose.onNodeWithText("Later").assertIsDisplayed()
        trigger("open_tip")
        // The welcome message is still open, so the second trigger adds no dialog: only one
        // message shows at a time.
        assertEquals(1, dialogs())
        compose.onNodeWithText("Later").performClick()
        idle()
        assertEquals(0, dialogs())
        // The dismiss tap also reaches the backend as an event carrying the message's id.
        sent("in_app_message_dismissed", "welcome")

        // Suppression is set before start() initializes again, and it still holds after that, so
        // it is not reset by initialize.
        PeltaRia.inAppMessages.suppressDisplay(true)
        start()
        trigger("open_tip")
        assertEquals(0, dialogs())
        PeltaRia.inAppMessages.suppressDisplay(false)
        // Display is allowed again, yet open_odd shows nothing while open_tip right after it does,
        // so the empty result comes from that message itself.
        trigger("open_odd")
        assertEquals(0, dialogs())
        trigger("open_tip")
        assertEquals(1, dialogs())
    }

    @Test
    fun eachTypeShowsItsOwnLayoutAndABannerDismissesItself() {
        start()
        trigger("open_tip")
        // Each type is recognized by its own node: the tip by its Tip description, the fullscreen
        // by a Close button near the top, and the banner by Close message.
        compose.onNodeWithContentDescription("Tip").assertIsDisplayed()
        compose.onNodeWithText("Got it").performClick()
        idle()
        assertEquals(0, dialogs())

        trigger("open_story")
        // The fullscreen's close button sits in the screen's top corner.
        assertTrue(compose.onNodeWithContentDescription("Close").getBoundsInRoot().top < 40.dp)
        compose.onNodeWithText("Skip").performClick()
        idle()

        trigger("open_sale")
        compose.onNodeWithContentDescription("Close message").assertIsDisplayed()
        // Without any tap, the banner closes once the Compose clock moves 2.5 s, and it sends a
        // dismissed event for itself.
        compose.mainClock.advanceTimeBy(2_500)
        idle()
        assertEquals(0, dialogs())
        sent("in_app_message_dismissed", "sale")
    }
}
