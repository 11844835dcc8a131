package ai.peltaria.sdk

import ai.peltaria.sdk.feedback.SurveyConfig

/**
 * Parses the raw `surveys` map from the remote config, skipping entries that
 * SurveyConfig.fromMap rejects, and hands the result to the live survey
 * manager, if one exists.
 */
internal object SurveyConfigUpdater : (Map<String, Map<String, Any?>>) -> Unit {
    override fun invoke(rawSurveys: Map<String, Map<String, Any?>>) {
        // Rejected entries are dropped rather than failing the whole update; the result is keyed
        // by the raw map's id, not by anything inside the config.
        val parsed = rawSurveys.mapNotNull { (id, map) ->
            SurveyConfig.fromMap(map)?.let { id to it }
        }.toMap()
        // With no live survey manager the parsed configs are discarded.
        PeltaRia.surveyManager?.updateConfigs(parsed)
    }
}
