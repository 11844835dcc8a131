/*
 * Tests the onboarding step hooks. A client hook's delegate can block a step with an error, let it
 * proceed with a note, or complete the flow. A server hook posts to a webhook, gets one retry, and
 * can jump to another step. The tests also cover how hook configs and webhook answers are read.
 * setUp writes a "client" flow and a "server" flow into the config tree before the SDK starts.
 * launch opens OnboardingActivity and records its step and flow callbacks in heard. The assertions
 * compare heard, the delegate calls and the hook events that reach the stub backend. tearDown
 * closes the activity, then stops the SDK and the backend, then clears the config.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingHooksTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    /**
     * Holds every step and flow callback as a string, in the order they fire. The assertions
     * compare the whole list, so any extra or missing callback fails them.
     */
    private val heard = mutableListOf<String>()
    private var scenario: ActivityScenario<OnboardingActivity>? = null

    // Steps a (question with a hook), b and c (value props; c may have a hook).
    private fun flow(hookA: String, hookC: String = "null") = JSONObject(
        """{"steps": [{"id": "a", "type": "question", "hook": $hookA, "config": {"title": "Step A",
        "options": [{"id": "fit", "text": "Get fit"}, {"id": "calm", "text": "Sleep better"}]}},
        {"id": "b", "type": "value_prop", "hook": {"type": "client"}, "config": {"title": "Step B"}},
        {"id": "c", "type": "value_prop", "hook": $hookC, "config": {"title": "Step C"}}]}""",
    )

    @Before
    fun setUp() {
        // Builds a server hook that posts to the stub backend under /hooks/<path>. With
        // retry_count 1, a failed first try gets exactly one more, so the server test sees two
        // requests per failing hook.
        val server = { path: String -> """{"type": "server", "retry_count": 1, "webhook_url": "${backend.baseUrl}/hooks/$path"}""" }
        useConfigTree {
            // In the "client" flow only step a gets a client hook. In the "server" flow a and c
            // get server hooks, and b keeps the client hook that flow gives it.
            it.getJSONObject("apps/test-key/config/onboarding_flows").getJSONObject("onboarding_flows")
                .put("client", flow("""{"type": "client"}""")).put("server", flow(server("a"), server("c")))
        }
        // batchSize 1 sends each event in its own request, which is why hookEvents reads only the
        // first event of each request body.
        PeltaRia.initialize(app, "test-key", PeltaRiaOptions(batchSize = 1), backend.baseUrl)
        // Lets work that initialize posted to the main looper run before any test launches the
        // activity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        // Null when a test never launched the activity.
        scenario?.close()
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
    }

    private fun launch(flowId: String, delegate: PeltaRiaOnboardingDelegate? = null) {
        OnboardingActivity.start(
            app, flowId, delegate,
            onStepChanged = { id, i -> heard += "viewed $id $i" },
            onStepCompleted = { id, i, r -> heard += "completed $id $i $r" },
            onFlowCompleted = { heard += "flow completed $it" },
        )
        // Reads back the activity that start asked for from Robolectric's record of started
        // activities and launches it, so the scenario can later be checked and closed.
        scenario = ActivityScenario.launch(shadowOf(app).nextStartedActivity)
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Polls for up to 10 seconds until some node shows the text. Server hook answers arrive
     * asynchronously, so a plain assertion could run too early.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // The hook events sent so far, once [count] have come: "name prop=value ...".
    private fun hookEvents(count: Int, vararg props: String): List<String> {
        // When the 10-second deadline passes, the events seen so far are returned, so a missing
        // event shows up as a list mismatch rather than a hang.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Sorting by client_seq puts the hook events in the order the client numbered them,
            // whatever order their requests reached the backend.
            val events = backend.requests.filter { it.path == "/v1/events" }
                .map { JSONObject(it.body).getJSONArray("events").getJSONObject(0) }
                .filter { it.getString("event").startsWith("onboarding_hook_") }.sortedBy { it.getLong("client_seq") }
            // Each line is the event name without its prefix, then the step id, then only the
            // requested properties the event has, in the requested order. For example, a retry on
            // step c with attempt_number 1 becomes "retry c attempt_number=1".
            if (events.size >= count || System.currentTimeMillis() > end) return events.map { e ->
                val p = e.getJSONObject("properties")
                (listOf(e.getString("event").removePrefix("onboarding_hook_"), p.getString("step_id")) + props.filter(p::has).map { "$it=${p.get(it)}" }).joinToString(" ")
            }
            Thread.sleep(20)
        }
    }

    @Test
    fun aClientHookBlocksWithAnErrorLetsTheStepAdvanceWithANoteAndCanCompleteTheFlow() {
        // Records every delegate call with all its arguments, so the test can check what the hook
        // was given.
        val asked = mutableListOf<String>()
        launch("client", object : PeltaRiaOnboardingDelegate {
            override suspend fun onBeforeStepAdvance(
                flowId: String, stepId: String, stepIndex: Int, stepType: String, responses: Map<String, Any>, stepData: Map<String, Any>,
            ): StepAdvanceResult {
                asked += "$flowId $stepId $stepIndex $stepType $responses $stepData"
                // On step b the flow completes at once. On step a, the answer "calm" blocks with
                // an error and any other answer proceeds with a note.
                return when {
                    stepId == "b" -> StepAdvanceResult.Complete
                    responses["a"] == "calm" -> StepAdvanceResult.Block("Pick a goal you can reach")
                    else -> StepAdvanceResult.Proceed("Good choice")
                }
            }
        })
        // The first try picks "calm", so the hook blocks: the error shows and the screen stays on
        // Step A.
        tap("Sleep better")
        tap("Continue")
        compose.onNodeWithText("Pick a goal you can reach").assertExists()
        compose.onNodeWithText("Step A").assertExists()
        tap("Get fit")
        tap("Continue")
        // The error goes, the success note shows on the next step.
        compose.onNodeWithText("Good choice").assertExists()
        assertTrue(compose.onAllNodesWithText("Pick a goal you can reach").fetchSemanticsNodes().isEmpty())
        // Continue on step b asks the hook, which answers Complete, so step c is never viewed and
        // the activity finishes.
        tap("Continue")

        // On step a, responses and stepData both hold the current answer. On step b, responses
        // keep a's answer while stepData is empty.
        assertEquals(
            listOf("client a 0 question {a=calm} {a=calm}", "client a 0 question {a=fit} {a=fit}", "client b 1 value_prop {a=fit} {}"),
            asked,
        )
        // The blocked try fires no completed callback, only the second Continue on a does.
        // Completing from b fires the flow callback but no "completed b".
        assertEquals(listOf("viewed a 0", "completed a 0 {a=fit}", "viewed b 1", "flow completed {a=fit}"), heard)
        scenario!!.onActivity { assertTrue(it.isFinishing) }
        assertEquals(
            listOf("completed a hook_type=client result=block", "completed a hook_type=client result=proceed", "completed b hook_type=client result=complete"),
            hookEvents(3, "hook_type", "result"),
        )
    }

    @Test
    fun aServerHookIsRetriedAfterAFailedTryJumpsAsAnsweredAndShowsAnErrorAfterTheLastTry() {
        // The first post to /hooks/a fails with 500 and its retry gets a jump to c. Going by the
        // events asserted below, /hooks/c answers 503 to both of its tries.
        backend.answer("POST", "/hooks/a", 500)
        backend.answer("POST", "/hooks/a", 200, """{"action": "go_to_step", "step_id": "c"}""")
        backend.answer("POST", "/hooks/c", 503)
        launch("server")
        tap("Get fit")
        tap("Continue")
        // The jump skips b: step c is viewed at index 2 and no completed callback fires for a
        // skipped step.
        waitFor("Step C")
        tap("Continue")
        // Once c's retry also fails, the hook blocks with the default error text and the screen
        // stays on Step C.
        waitFor("Something went wrong. Please try again.")
        compose.onNodeWithText("Step C").assertExists()
        // The jump is kept for back.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Step A").assertExists()

        // There is no "completed c": a blocked step is never completed.
        assertEquals(listOf("viewed a 0", "completed a 0 {a=fit}", "viewed c 2", "viewed a 0"), heard)
        val sent = backend.await("/hooks/a", 2).map { JSONObject(it.body) }
        assertEquals(2, sent.size)
        // The webhook body names the flow, step, index and type, and carries the answer under both
        // "data" and "responses".
        assertEquals("server a 0 question", listOf("flow_id", "step_id", "step_index", "step_type").joinToString(" ") { sent[1].get(it).toString() })
        assertEquals("fit", sent[1].getJSONObject("data").getString("a"))
        assertEquals("fit", sent[1].getJSONObject("responses").getString("a"))
        assertEquals(2, backend.await("/hooks/c", 2).size)
        // Attempts are counted from 1. On a the retry succeeds, so no error event is sent. On c
        // the error event comes before the block result.
        assertEquals(
            listOf(
                "retry a attempt_number=1", "completed a hook_type=server result=go_to_step",
                "retry c attempt_number=1", "error c hook_type=server error_type=http_error error_message=HTTP 503",
                "completed c hook_type=server result=block",
            ),
            hookEvents(5, "attempt_number", "hook_type", "error_type", "error_message", "result"),
        )
    }

    @Test
    fun hooksAndWebhookAnswersAreReadLeavingOutWhatCannotBeUsed() {
        // A server hook without its URL, an unknown type and no map are left out.
        val hooks = listOf(mapOf("type" to "server"), mapOf("type" to "edge"), "odd", mapOf("type" to "server", "webhook_url" to "u", "retry_count" to 2))
        // Each hook value is put into a one-step flow. Only the last hook, a server hook with a
        // URL, is read; the others become null.
        val parsed = hooks.map { OnboardingConfigParser.parseFlow("f", mapOf("steps" to listOf(mapOf("id" to "s", "hook" to it))))!!.steps[0].hook }
        assertEquals(listOf(null, null, null, StepHookConfig("server", "u", retry_count = 2)), parsed)

        val read = { answer: String -> StepAdvanceResult.fromJson(JSONObject(answer)) }
        // An empty answer reads as Proceed with no message. go_to_step with a message but no
        // step_id reads as Proceed("ok"). A block with a null message takes the default error
        // text.
        assertEquals(StepAdvanceResult.Proceed(), read("{}"))
        assertEquals(StepAdvanceResult.Proceed("ok"), read("""{"action": "go_to_step", "message": "ok"}"""))
        assertEquals(StepAdvanceResult.Block("Something went wrong. Please try again."), read("""{"action": "block", "message": null}"""))

        // An answer that is no JSON object is a failed try; without retries the error comes at once.
        backend.answer("POST", "/h", 200, "[1]")
        val flow = OnboardingConfigParser.parseFlow("f", mapOf("steps" to listOf(mapOf("id" to "s"))))!!
        val errors = mutableListOf<String>()
        val result = runBlocking {
            // With zero retries the retry callback is never called: errors ends up holding only
            // the error type passed to the last callback.
            executeWebhook(flow, flow.steps[0], emptyMap(), emptyMap(), StepHookConfig("server", "${backend.baseUrl}/h"), 0, 0, { errors += "retry $it" }) { type, _ -> errors += type }
        }
        assertEquals(StepAdvanceResult.Block("Something went wrong. Please try again."), result)
        assertEquals(listOf("invalid_response"), errors)
    }
}
