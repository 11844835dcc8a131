/*
 * Forwards survey presentation and the delegate to a SurveyManager; present does nothing until a
 * manager is set.
 */
package ai.peltaria.sdk

import ai.peltaria.sdk.feedback.SurveyManager
import ai.peltaria.sdk.generated.PeltaRiaSurveyDelegate

class SurveysModule {

    internal var manager: SurveyManager? = null
        set(value) {
            field = value
            // Reapplies the stored delegate, so one set before the manager arrives still reaches
            // it.
            value?.delegate = listener
        }
    private var listener: PeltaRiaSurveyDelegate? = null

    /** Present a survey by ID. */
    fun present(surveyId: String) {
        manager?.present(surveyId)
    }

    /** Set the delegate for survey events. */
    fun setDelegate(delegate: PeltaRiaSurveyDelegate?) {
        listener = delegate
        manager?.delegate = delegate
    }
}
