/*
 * Drives surveys from the shared config tree through presentation, answering and dismissal in a
 * Robolectric activity. Delegate callbacks are recorded in `heard` and the completed answers in
 * `responses`. start sets the delegate before initialize, then builds an activity and idles the
 * main looper. The question-view test renders the rating and CSAT views directly to check how
 * their config keys resolve.
 */
package ai.peltaria.sdk.feedback

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.sdk.clearConfigTree
import ai.peltaria.sdk.feedback.views.CsatQuestionView
import ai.peltaria.sdk.feedback.views.RatingQuestionView
import ai.peltaria.sdk.generated.PeltaRiaSurveyDelegate
import ai.peltaria.sdk.useConfigTree
import ai.peltaria.stubs.BackendServer
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SurveysTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendServer()
    private val heard = mutableListOf<String>()
    private var responses: List<Map<String, Any?>>? = null

    /**
     * Records each callback as a short string so the tests can compare their order.
     */
    private val delegate = object : PeltaRiaSurveyDelegate {
        override fun onSurveyPresented(surveyId: String) { heard += "presented $surveyId" }
        override fun onSurveyDismissed(surveyId: String) { heard += "dismissed $surveyId" }
        override fun onSurveyCompleted(surveyId: String, responses: List<Map<String, Any?>>) {
            heard += "completed $surveyId"
            this@SurveysTest.responses = responses
        }
    }

    @After
    fun tearDown() {
        // Cleared first so this delegate does not carry into the next test.
        PeltaRia.surveys.setDelegate(null)
        PeltaRia.stop()
        backend.stop()
        clearConfigTree()
    }

    private fun start() {
        useConfigTree()
        PeltaRia.surveys.setDelegate(delegate)
        PeltaRia.initialize(context, "test-key", PeltaRiaOptions(batchSize = 1), backend.baseUrl)
        // setup() takes the activity through create, start and resume before the looper is idled.
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun presentedSurveyTakesAnswersThroughBothViewsAndReportsThem() {
        start()
        // The entry without a readable question is dropped, the free-text question too.
        assertEquals(setOf("app_rating", "after_checkout"), PeltaRia.surveyManager!!.configs.keys)
        // Submit is disabled while nothing is answered.
        PeltaRia.surveys.present("app_rating")
        compose.onNodeWithText("Submit").assertIsNotEnabled()
        // Tapping the chosen rating again keeps it.
        compose.onNodeWithContentDescription("Rating 4 of 5").performClick().performClick()
        // The second question's options are labelled without "of N".
        compose.onNodeWithContentDescription("Rating 2").performClick()
        compose.onNodeWithText("Submit").performClick()

        // Answers come back as Ints in question order: stars 4, then support 2.
        val answers = listOf(mapOf("question_id" to "stars", "answer" to 4), mapOf("question_id" to "support", "answer" to 2))
        assertEquals(listOf("presented app_rating", "completed app_rating"), heard)
        assertEquals(answers, responses)
        // Completing the survey closes its dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // With batchSize 1 each event has its own request; survey_completed is then picked out by
        // name.
        val events = backend.await("/v1/events", count = 3).flatMap { r ->
            val array = JSONObject(r.body).getJSONArray("events")
            (0 until array.length()).map { array.getJSONObject(it) }
        }
        val completed = events.single { it.getString("event") == "survey_completed" }.getJSONObject("properties")
        assertEquals("app_rating", completed.getString("survey_id"))
        assertEquals(4, completed.getJSONArray("responses").getJSONObject(0).getInt("answer"))
    }

    @Test
    fun trackedTriggerPresentsItsSurveyAfterTheDelayAndAnUnknownIdPresentsNothing() {
        start()
        // An id that is not in the configs presents nothing and calls no delegate method.
        PeltaRia.surveys.present("missing")
        PeltaRia.track("checkout")
        // At 1900 ms no dialog exists yet; 100 ms more passes the checkout trigger's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.onNodeWithText("Was checkout easy?").assertExists()
        // "Not now" dismisses without completing, so only presented and dismissed are heard.
        compose.onNodeWithText("Not now").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("presented after_checkout", "dismissed after_checkout"), heard)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun questionViewsFollowTheirConfigsStyleAndScale() {
        // Builds a question whose config sits under "<type>_config", for example "rating_config".
        fun question(type: String, config: Map<String, Any>) =
            SurveyQuestion.fromMap(mapOf("id" to type, "text" to type, "type" to type, "${type}_config" to config))!!
        val rating = question("rating", mapOf("max_rating" to 5, "max" to 7, "style" to "star", "icon" to "heart"))
        // With both keys given, max wins over max_rating (7), and icon wins over style (heart).
        assertEquals(7 to "heart", rating.ratingConfig!!.let { it.resolvedMax to it.resolvedIcon })
        // A Long max_rating is accepted, and style "thumb" alone picks the thumb icon.
        assertEquals(4 to "thumb", question("rating", mapOf("max_rating" to 4L, "style" to "thumb")).ratingConfig!!.let { it.resolvedMax to it.resolvedIcon })

        var answer: SurveyAnswer? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            Column {
                // Null answer and no-op callbacks: these views are only checked for what they
                // draw.
                RatingQuestionView(rating, null, {})
                // scale 10 takes precedence over max_rating 5, so an option labelled Rating 10
                // exists.
                CsatQuestionView(question("csat", mapOf("max_rating" to 5, "scale" to 10)), null, {})
                // Wired to `answer` so that a tap can be read back.
                CsatQuestionView(question("csat", mapOf("style" to "emoji")), answer, { answer = it })
            }
        }
        // The rating view labels its top option "7 of 7", following the resolved max.
        compose.onNodeWithContentDescription("Rating 7 of 7").assertExists()
        compose.onNodeWithContentDescription("Rating 10").assertExists()
        // Tapping this emoji option of the emoji-style CSAT view records 5.
        compose.onNodeWithText("\uD83D\uDE0D").performClick()
        assertEquals(5, answer?.answer)
    }
}
