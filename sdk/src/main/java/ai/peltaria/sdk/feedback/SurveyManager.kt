/*
 * Keeps the survey configs and shows a survey in a Compose dialog, either by id at once or through
 * a delayed presentation for each survey whose trigger_event matches a tracked event. The configs
 * are swapped whole by updateConfigs and read from any thread. Every presentation goes through
 * presentSurvey on the main thread, which reports survey_presented with its trigger. The event
 * name or "manual" is that trigger. Submitting reports survey_completed, while cancelling reports
 * survey_dismissed, each to tracking and to the delegate.
 */
package ai.peltaria.sdk.feedback

import ai.peltaria.sdk.Log
import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.R
import ai.peltaria.sdk.feedback.views.CsatQuestionView
import ai.peltaria.sdk.feedback.views.RatingQuestionView
import ai.peltaria.sdk.generated.PeltaRiaSurveyDelegate
import android.graphics.drawable.ColorDrawable
import androidx.activity.ComponentDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Presents the surveys of remote config, by id or after the delay of each survey whose trigger event
 * is tracked, in a dialog on the activity in front. Submitting tracks the answers and tells the delegate.
 */
internal class SurveyManager {
    @Volatile
    var configs: Map<String, SurveyConfig> = emptyMap()
        private set

    @Volatile
    var delegate: PeltaRiaSurveyDelegate? = null
    /**
     * Main dispatcher, so presentSurvey runs on the main thread it needs; SupervisorJob keeps one
     * failed presentation from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun updateConfigs(configs: Map<String, SurveyConfig>) {
        this.configs = configs
    }

    /**
     * An unknown id only logs a warning; a known one is shown on a later main-thread turn with
     * "manual" as its trigger, not at once within this call.
     */
    fun present(surveyId: String) {
        val config = configs[surveyId]
        if (config == null) {
            Log.warning("[Surveys] Unknown survey $surveyId")
            return
        }
        scope.launch { presentSurvey(surveyId, config, MANUAL_TRIGGER) }
    }

    /**
     * Each matching survey gets its own coroutine, so two surveys sharing a trigger both come up,
     * each after its own delay_seconds; a survey whose trigger_event is null never matches, since
     * event is non-null.
     */
    fun onEvent(event: String) {
        configs.filterValues { it.trigger_event == event }.forEach { (id, config) ->
            scope.launch { presentAfterDelay(config.delay_seconds, id, config, event) }
        }
    }

    /** Shows the survey; call on the main thread. */
    fun presentSurvey(surveyId: String, config: SurveyConfig, eventName: String) {
        val activity = PeltaRia.currentActivity
        if (activity == null) {
            Log.warning("[Surveys] No activity to present $surveyId on")
            return
        }
        val dialog = ComponentDialog(activity)
        // Transparent window so only the rounded Surface drawn by SurveyScreen is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.setContentView(ComposeView(activity).apply {
            setContent {
                // Submitting calls dismiss, not cancel, so the cancel listener below does not run
                // and a completed survey is not also reported as dismissed.
                SurveyScreen(config, onDismiss = { dialog.cancel() }) { answers ->
                    val responses = answers.map { mapOf("question_id" to it.questionId, "answer" to it.answer) }
                    PeltaRia.trackInternal("survey_completed", mapOf("survey_id" to surveyId, "responses" to responses))
                    delegate?.onSurveyCompleted(surveyId, responses)
                    dialog.dismiss()
                }
            }
        })
        // Back, a tap outside and "Not now" cancel; submitting dismisses.
        dialog.setOnCancelListener {
            PeltaRia.trackInternal("survey_dismissed", mapOf("survey_id" to surveyId))
            delegate?.onSurveyDismissed(surveyId)
        }
        // The presented event and callback come only after show(), so a survey skipped for lack of
        // an activity reports nothing.
        dialog.show()
        PeltaRia.trackInternal("survey_presented", mapOf("survey_id" to surveyId, "trigger" to eventName))
        delegate?.onSurveyPresented(surveyId)
    }

    private companion object {
        const val MANUAL_TRIGGER = "manual"
    }
}

/** The questions, each answered in its view; submit is enabled once all are answered. */
@Composable
private fun SurveyScreen(config: SurveyConfig, onDismiss: () -> Unit, onSubmit: (List<SurveyAnswer>) -> Unit) {
    // Keyed by question id, so answering a question again replaces its answer; remember keeps the
    // answers across recompositions while the dialog lives.
    val answers = remember { mutableStateMapOf<String, SurveyAnswer>() }
    Surface(shape = RoundedCornerShape(16.dp)) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            config.questions.forEach { question ->
                val onAnswer = { answer: SurveyAnswer -> answers[question.id] = answer }
                // Every type other than csat gets the rating view; SurveyQuestion.fromMap admits
                // only rating and csat.
                if (question.type == SurveyQuestion.CSAT) {
                    CsatQuestionView(question, answers[question.id], onAnswer)
                } else {
                    RatingQuestionView(question, answers[question.id], onAnswer)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.peltaria_survey_dismiss)) }
                // Answers are gathered in the questions' order, not the order they were tapped, so
                // the responses follow the survey's layout.
                Button(
                    onClick = { onSubmit(config.questions.mapNotNull { answers[it.id] }) },
                    enabled = answers.size == config.questions.size,
                ) { Text(stringResource(R.string.peltaria_survey_submit)) }
            }
        }
    }
}
