package ai.peltaria.sdk

import ai.peltaria.sdk.feedback.SurveyConfig

/**
 * Parses raw survey maps and pushes the valid configs to the survey manager.
 */
internal object SurveyConfigsUpdater : (Map<String, Map<String, Any>>) -> Unit {
    override fun invoke(rawSurveys: Map<String, Map<String, Any>>) {
        // Entries whose map fails to parse are dropped silently; the rest keep their ids.
        val parsed = rawSurveys.mapNotNull { (id, map) ->
            SurveyConfig.fromMap(map)?.let { id to it }
        }.toMap()
        // When the survey manager is absent, the parsed configs are discarded.
        PeltaRia.surveyManager?.updateConfigs(parsed)
    }
}
