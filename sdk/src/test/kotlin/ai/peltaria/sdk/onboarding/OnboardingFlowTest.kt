/*
 * Covers flow navigation through OnboardingActivity. It tests starting a configured flow, the
 * order of step callbacks, form validation, skip targets, rule-based branching, back navigation
 * that keeps answers, and dismissal. launch() wires a recorder to every callback, asserts that
 * start found the flow, and opens the intent it recorded. sentEvents waits for a count of requests
 * at the stub backend. It reads the first event of each request and keeps the onboarding ones.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    private val heard = mutableListOf<String>()
    private var completed: Map<String, Any?>? = null
    private var scenario: ActivityScenario<OnboardingActivity>? = null

    @Before
    fun setUp() {
        useConfigTree()
        PeltaRia.initialize(app, "test-key", PeltaRiaOptions(batchSize = 1), backend.baseUrl)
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
        val started = OnboardingActivity.start(
            app, flowId,
            onStepChanged = { id, i -> heard += "viewed $id $i" },
            onStepCompleted = { id, i, r -> heard += "completed $id $i $r" },
            onStepSkipped = { id, i -> heard += "skipped $id $i" },
            onFlowCompleted = { heard += "flow completed $it"; completed = it },
            onFlowDismissed = { id, i -> heard += "dismissed $id $i" },
        )
        // start returns false when no flow with that id exists and opens nothing, as the first
        // test checks.
        assertTrue(started)
        scenario = ActivityScenario.launch(shadowOf(app).nextStartedActivity)
    }

    /**
     * Ending or closing a flow finishes the activity instead of leaving it open.
     */
    private fun assertFinishing() = scenario!!.onActivity { assertTrue(it.isFinishing) }

    /**
     * The count is of requests, so it includes events such as config_fetched, which the filter
     * drops only after the wait.
     */
    private fun sentEvents(count: Int) = backend.await("/v1/events", count).map {
        JSONObject(it.body).getJSONArray("events").getJSONObject(0)
    }.filter { it.getString("event").startsWith("onboarding_") }

    @Test
    fun aFlowFromTheConfigRunsInItsActivityToCompletionWithTheResponses() {
        assertFalse(OnboardingActivity.start(app, "missing"))
        launch("welcome")
        compose.onNodeWithText("Your goal?").assertExists()
        compose.onNodeWithText("Get fit").performClick().assertIsSelected()
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Plans made for you").assertExists()
        compose.onNodeWithText("Start").performClick()

        // Each step is viewed and then completed with its own responses. The flow completion gets
        // the gathered answers, here only the goal.
        assertEquals(
            listOf(
                "viewed goal 0", "completed goal 0 {goal=fit}", "viewed why 1", "completed why 1 {}",
                "flow completed {goal=fit}",
            ),
            heard,
        )
        assertFinishing()
        // config_fetched, then the flow's five events.
        val events = sentEvents(6)
        assertEquals(
            listOf("step_viewed", "step_completed", "step_viewed", "step_completed", "flow_completed"),
            events.map { it.getString("event").removePrefix("onboarding_") },
        )
        val props = events[1].getJSONObject("properties")
        // The step_completed properties carry the step id, index and type, plus the flow id and
        // its version 2.
        assertEquals("goal 0 question welcome 2", listOf("step_id", "step_index", "step_type", "flow_id", "flow_version").joinToString(" ") { props.get(it).toString() })
        // The flow_completed event carries all responses under responses.
        assertEquals("fit", events[4].getJSONObject("properties").getJSONObject("responses").getString("goal"))
    }

    @Test
    fun aFormStepShowsWhatItsFieldsLackAndKeepsTheirValues() {
        launch("signup")
        compose.onNodeWithText("Continue").performClick()
        // Continue on an empty required field shows the message and stays on the step.
        compose.onNodeWithText("Email is required").assertExists()
        compose.onNodeWithText("Email").performTextInput("me@example.com")
        compose.onNodeWithText("Send me news").performClick()
        compose.onNodeWithText("Continue").performClick()
        // A checkbox that was ticked is stored as true.
        assertEquals(mapOf("email" to "me@example.com", "news" to true), completed)
    }

    @Test
    fun requiredFieldsBlockSkipAndRulesJumpBackReturnsAndADismissReportsItsStep() {
        launch("rules")
        compose.onNodeWithText("Continue").performClick()
        compose.onNodeWithText("Nickname is required").assertExists()
        // The refused Continue reports no completion, so only the first view is logged.
        assertEquals(listOf("viewed profile 0"), heard)

        // Skip goes to the settings' skip_to_step, past "intro".
        compose.onNodeWithText("Skip").performClick()
        // The plan step is reported at index 2, so the intro step at index 1 was skipped over.
        compose.onNodeWithText("Pick a plan").assertExists()
        compose.onNodeWithText("Pro").performClick()
        compose.onNodeWithText("Continue").performClick()
        // The plan's rule picks "pro" over the next step in order.
        compose.onNodeWithText("Pro perks").assertExists()
        // Back returns to plan with Pro still selected. It is reported only as a new view of plan,
        // with no completion or skip.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Pick a plan").assertExists()
        compose.onNodeWithText("Pro").assertIsSelected()
        // Close dismisses the flow at the step showing now, and that step is reported with the
        // dismissal.
        compose.onNodeWithContentDescription("Close").performClick()

        assertEquals(
            listOf(
                "viewed profile 0", "skipped profile 0", "viewed plan 2", "completed plan 2 {plan=pro}", "viewed pro 4",
                "viewed plan 2", "dismissed plan 2",
            ),
            heard,
        )
        assertFinishing()
        // Eight requests: config_fetched plus the seven flow events, the last of which is the
        // dismissal.
        val dismissed = sentEvents(8).last()
        assertEquals("onboarding_flow_dismissed", dismissed.getString("event"))
        assertEquals("plan", dismissed.getJSONObject("properties").getString("step_id"))
    }
}
