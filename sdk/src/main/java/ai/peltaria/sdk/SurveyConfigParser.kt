package ai.peltaria.sdk

import ai.peltaria.sdk.feedback.SurveyConfig

/**
 * Internal handler: parse raw survey config into typed SurveyConfig instances
 * and push them to the SurveyManager. Entries that fail to parse are skipped.
 */
internal object SurveyConfigParser : ((Map<String, Map<String, Any?>>) -> Unit) {
    override fun invoke(rawSurveys: Map<String, Map<String, Any?>>) {
        // Entries whose fromMap returns null are skipped; the resulting map may be empty.
        val parsed = rawSurveys.mapNotNull { (id, data) ->
            val config = SurveyConfig.fromMap(data)
            if (config != null) id to config else null
        }.toMap()
        // If surveyManager is null, the parsed configs are discarded rather than kept.
        PeltaRia.surveyManager?.updateConfigs(parsed)
    }
}
