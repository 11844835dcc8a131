/*
 * Survey lifecycle callbacks with empty default bodies.
 */
package ai.peltaria.sdk.generated

interface PeltaRiaSurveyDelegate {
    fun onSurveyPresented(surveyId: String) {}
    fun onSurveyCompleted(surveyId: String, responses: List<Map<String, Any?>>) {}
    /**
     * Deprecated in favor of onSurveyCompleted, which receives a list of responses instead of one
     * map.
     */
    @Deprecated(message = "Use onSurveyCompleted instead.", replaceWith = ReplaceWith("onSurveyCompleted"))
    fun onSurveySubmitted(surveyId: String, response: Map<String, Any?>) {}
    fun onSurveyDismissed(surveyId: String) {}
}
