package ai.peltaria.sdk.config

import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Experiments from remote config (`experiments` items: `{"variants": [{"id": ..., "weight": ...}]}`).
 * A user's variant follows from a hash of the experiment and the user, spread over the variants by
 * weight, so each user keeps theirs; each read is recorded as an exposure.
 */
internal class ExperimentManager(private val config: RemoteConfigManager, private val userKey: () -> String) {
    /**
     * Exposures are kept in the order of first read. A repeated read replaces the entry but keeps
     * its position.
     */
    private val exposures = LinkedHashMap<String, ExposureEntry>()

    fun getVariant(experimentId: String): ExperimentVariant? {
        val variants = (config.items(RemoteConfigManager.EXPERIMENTS)[experimentId]?.get("variants") as? List<*>)
            .orEmpty()
            .mapNotNull { v ->
                val map = v as? Map<*, *> ?: return@mapNotNull null
                // A variant without a string id is dropped. A missing or non-numeric weight is 0,
                // which the filter removes.
                val id = map["id"] as? String ?: return@mapNotNull null
                ExperimentVariant(id, (map["weight"] as? Number)?.toDouble() ?: 0.0)
            }
            .filter { it.weight > 0 }
        // There is no variant when the experiment is missing or no variant has a positive weight.
        if (variants.isEmpty()) return null
        // Example: weights 1 and 3 sum to 4. A bucket of 0.5 gives a point of 2. That is 1 after
        // the first variant and -2 after the second, so the second is picked.
        var point = bucket("$experimentId:${userKey()}") * variants.sumOf { it.weight }
        // last() covers a point that rounding leaves at or above zero after every weight.
        val variant = variants.firstOrNull { point -= it.weight; point < 0 } ?: variants.last()
        synchronized(exposures) { exposures[experimentId] = ExposureEntry(experimentId, variant.id) }
        return variant
    }

    fun getExposures(): List<ExposureEntry> = synchronized(exposures) { exposures.values.toList() }

    /** A number in [0, 1) from the key's MD5. */
    private fun bucket(key: String): Double {
        // MD5 of the UTF-8 bytes of the key.
        val digest = MessageDigest.getInstance("MD5").digest(key.toByteArray())
        // Takes the first 8 digest bytes big-endian and keeps the top 53 bits. Dividing by 2^53
        // gives an exact double in [0, 1).
        return (ByteBuffer.wrap(digest).long ushr 11).toDouble() / (1L shl 53)
    }
}
