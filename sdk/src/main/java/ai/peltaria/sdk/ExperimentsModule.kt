package ai.peltaria.sdk

import ai.peltaria.sdk.config.ExperimentManager
import ai.peltaria.sdk.config.ExposureEntry

/**
 * Public API for experiments module.
 */
class ExperimentsModule {
    /**
     * Stays null until set, and every getter then falls back to null or an empty list.
     */
    internal var manager: ExperimentManager? = null

    /**
     * Get the assigned variant for an experiment.
     * Returns null if user is not in the experiment.
     */
    fun getVariant(experimentId: String): String? {
        // Returns only the variant id, not the whole variant.
        return manager?.getVariant(experimentId)?.id
    }

    /**
     * Get all experiment exposures.
     */
    fun getExposures(): List<ExposureEntry> {
        return manager?.getExposures() ?: emptyList()
    }
}
