/*
 * Exercises the date, password, location, option-picker and search blocks. Each flow is started
 * through OnboardingActivity.start, and the intent that start records on the shadow application is
 * launched. The test then drives the screen with Compose, and the answers passed to
 * onFlowCompleted are checked. The stub backend answers the location and option-set lookups, and
 * its recorded requests show what query each search sent. The fixed screen qualifiers keep the
 * wheel and dialog layouts the same on every run.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The content blocks of the flows in the test tree under `blocks-key`, each run in the onboarding activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
class ContentBlocksTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    /**
     * Set by onFlowCompleted to the flow's answers. It stays null until the flow completes.
     */
    private var completed: Map<String, Any?>? = null
    private var scenario: ActivityScenario<OnboardingActivity>? = null

    @Before
    fun setUp() {
        useConfigTree()
        PeltaRia.initialize(app, "blocks-key", baseUrl = backend.baseUrl)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        scenario?.close()
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
    }

    private fun launch(flowId: String) {
        // start only fires the intent. Robolectric records it, and ActivityScenario launches that
        // recorded intent, so start must run first.
        OnboardingActivity.start(app, flowId, onFlowCompleted = { completed = it })
        scenario = ActivityScenario.launch(shadowOf(app).nextStartedActivity)
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Waits up to 10 s for a text to appear, or with shown false to disappear, because these lists
     * change only after backend answers arrive.
     */
    private fun waitFor(text: String, shown: Boolean = true) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    @Test
    fun datesArePickedOnTheWheelAndInTheDialogsAndOneOutsideTheRangeIsRefused() {
        launch("dates")
        // The wheels are day, month and year by index. Scrolling the day wheel to index 30 and
        // then tapping 31 shows that a day's index is its value minus one.
        val wheels = compose.onAllNodes(hasScrollToIndexAction())
        wheels[1].performScrollToIndex(1)
        click("Feb")
        wheels[0].performScrollToIndex(30)
        click("31")
        wheels[2].performScrollToIndex(1)
        click("1991")
        // Requiring a dialog ancestor keeps the match on the day cells inside the date dialog.
        val day15 = hasText(" 15, ", substring = true) and hasAnyAncestor(isDialog())
        click("Old")
        compose.onNode(day15).performClick()
        click("OK")
        // The Old field's pick is refused with a message naming its upper limit, and old is absent
        // from the answers at the end.
        compose.onNodeWithText("Pick a date on or before 2000-01-01").assertExists()
        click("Start")
        compose.onNode(day15).performClick()
        click("OK")
        // A time-only field: tapping the 9 o'clock mark and OK stores today's date at 09:00 UTC.
        click("Alarm")
        compose.onNodeWithContentDescription("9 o'clock").performClick()
        click("OK")
        // A date with time: the date dialog, then the time dialog.
        click("Meet")
        compose.onNode(day15).performClick()
        click("OK")
        click("OK")
        click("Continue")

        // Expected values are built from the current UTC date because the dialogs open on today,
        // and only the day or the hour is changed.
        val utc = { pattern: String -> SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date()) }
        val answers = completed!!
        // The wheel doesn't clamp the day to the month.
        assertEquals("1991-02-31", answers["dob"])
        assertEquals(utc("yyyy-MM-15"), answers["start"])
        assertEquals(utc("yyyy-MM-dd'T'09:00:00'Z'"), answers["alarm"])
        assertEquals(utc("yyyy-MM-15'T'00:00:00'Z'"), answers["meet"])
        assertFalse("old" in answers)
    }

    @Test
    fun aPasswordIsTypedAndShownAndAPlaceIsPickedFromTheBackendsSuggestions() {
        // The backend returns all three suggestions. Berlin staying hidden below shows that the
        // list is also filtered by the typed text.
        val places = listOf("Paris, France", "Berlin, Germany", "Parma, Italy").joinToString { """{"description": "$it"}""" }
        backend.answer("GET", "/v1/locations", body = """{"suggestions": [$places]}""")
        launch("account")
        compose.onNodeWithText("Password").performTextInput("s3cret")
        compose.onNodeWithContentDescription("Show password").performClick()
        compose.onNodeWithContentDescription("Hide password").assertExists()
        compose.onNodeWithText("City").performTextInput("par")
        waitFor("Parma, Italy")
        compose.onNodeWithText("Berlin, Germany").assertDoesNotExist()
        click("Paris, France")
        click("Continue")

        assertEquals(mapOf("pw" to "s3cret", "city" to "Paris, France"), completed)
        // The lookup sends the typed text as its q parameter.
        assertEquals("q=par", backend.requests.last { it.path == "/v1/locations" }.query)
    }

    @Test
    fun anOptionIsPickedByCategoryAndFromItsSheetAndSeveralWithinTheirLimits() {
        launch("picks")
        compose.onNodeWithText("Popular").assertExists()
        click("Pro").assertIsSelected()
        // Team is in another category, so it appears only after Group is chosen. Its sheet then
        // shows its details and a Select button.
        compose.onNodeWithText("Team").assertDoesNotExist()
        click("Group")
        click("Team")
        compose.onNodeWithText("Up to 5 seats").assertExists()
        click("Select Team")
        click("Sleep")
        click("Continue")
        // With only Sleep picked, Continue is still refused with the required message. A third
        // pick below is refused as well.
        compose.onNodeWithText("Topics is required").assertExists()
        click("Yoga")
        // Past max_selections a pick is refused.
        click("Run").assertIsNotSelected()
        click("Continue")

        // The answers store option values, not their labels.
        assertEquals(mapOf("plan" to "team", "topics" to listOf("sleep", "yoga")), completed)
    }

    @Test
    fun optionsAreSearchedLocallyWithoutAnOptionSetAndByTheBackendWithOne() {
        val countries = """{"items": [{"value": "fr", "label": "France"}, {"value": "de", "label": "Germany"}]}"""
        backend.answer("GET", "/v1/option_sets/countries", body = countries)
        launch("finds")
        val searches = compose.onAllNodes(hasSetTextAction())
        // The first search has no option set. It filters its inline options locally, hiding Apple
        // without any request.
        searches[0].performTextInput("gre")
        compose.onNodeWithText("Apple").assertDoesNotExist()
        click("Pear")
        // The second search's options load from the option-set endpoint when the step opens.
        // Typing then sends another request, and France goes away.
        waitFor("France")
        searches[1].performTextInput("ger")
        waitFor("France", shown = false)
        click("Germany")
        click("Continue")

        assertEquals(mapOf("food" to "pear", "country" to "de"), completed)
        // Exactly two requests: the initial load with no query, then one with the typed text.
        assertEquals(listOf(null, "q=ger"), backend.requests.filter { it.path == "/v1/option_sets/countries" }.map { it.query })
    }
}
