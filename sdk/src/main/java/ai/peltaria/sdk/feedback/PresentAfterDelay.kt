/*
 * Suspends for the given number of seconds, if any, then presents the survey through the survey
 * manager.
 */
package ai.peltaria.sdk.feedback

import kotlinx.coroutines.delay

/**
 * Present a survey after an optional delay.
 */
internal suspend fun SurveyManager.presentAfterDelay(
    delaySeconds: Long,
    surveyId: String,
    config: SurveyConfig,
    eventName: String,
) {
    if (delaySeconds > 0) {
        // delay takes milliseconds, so seconds are multiplied by 1000.
        delay(delaySeconds * 1000)
    }
    presentSurvey(surveyId, config, eventName)
}
