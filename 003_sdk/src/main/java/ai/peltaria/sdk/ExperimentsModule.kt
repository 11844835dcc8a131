package ai.peltaria.sdk

import ai.peltaria.sdk.config.ExperimentManager
import ai.peltaria.sdk.config.ExposureEntry

class ExperimentsModule {
    /**
     * Stays null until assigned; until then the getters return null or an empty list instead of
     * failing.
     */
    internal var manager: ExperimentManager? = null

    fun getVariant(experimentId: String): String? {
        return manager?.getVariant(experimentId)
    }

    fun getExposures(): List<ExposureEntry> {
        return manager?.getExposures() ?: emptyList()
    }
}
