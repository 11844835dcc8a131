package ai.peltaria.sdk.generated

/**
 * Every callback has an empty default body, so overriding none is valid.
 */
interface PeltaRiaSurveyDelegate {
    fun onSurveyPresented(surveyId: String) {}
    fun onSurveySubmitted(surveyId: String, response: Map<String, Any>) {}
    fun onSurveyDismissed(surveyId: String) {}
}
