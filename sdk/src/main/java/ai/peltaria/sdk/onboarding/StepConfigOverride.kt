package ai.peltaria.sdk.onboarding

/**
 * Per-step overrides for an onboarding step.
 */
internal data class StepConfigOverride(
    val fieldDefaults: Map<String, Any>? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val ctaText: String? = null,
    /** Per-block choice-group option lists, keyed by block id. */
    val fieldOptions: Map<String, List<InputOption>>? = null,
    /** Per-block map-route overrides ({polyline, stops}), keyed by block id. */
    val mapRoutes: Map<String, MapRouteOverride>? = null
) {
    companion object {
        /** Decode a raw map ({ blockId: [ {id,label,…}, … ] }) into typed
         *  InputOption lists per block. Entries with a non-string key or a
         *  non-list value are skipped; returns null if nothing was decoded. */
        @JvmStatic
        fun decodeFieldOptions(raw: Any?): Map<String, List<InputOption>>? {
            val byBlock = raw as? Map<*, *> ?: return null
            val out = mutableMapOf<String, List<InputOption>>()
            byBlock.forEach { (k, v) ->
                val blockId = k as? String ?: return@forEach
                val optsList = v as? List<*> ?: return@forEach
                // An empty list is still stored here, so a block can be given zero options
                // explicitly.
                out[blockId] = OnboardingConfigParser.parseInputOptionList(optsList)
            }
            // An empty result becomes null, so callers can treat "no options" and "no valid input"
            // the same.
            return if (out.isEmpty()) null else out
        }

        /** Decode a raw map of map routes into per-block overrides.
         *  Same pattern as decodeFieldOptions. Stops without finite numeric
         *  lat/lng are skipped; entries with neither a polyline nor a stop are dropped. */
        @JvmStatic
        fun decodeMapRoutes(raw: Any?): Map<String, MapRouteOverride>? {
            val byBlock = raw as? Map<*, *> ?: return null
            val out = mutableMapOf<String, MapRouteOverride>()
            byBlock.forEach { (k, v) ->
                val blockId = k as? String ?: return@forEach
                val route = v as? Map<*, *> ?: return@forEach
                // A missing or non-list "stops" gives an empty list, so a polyline-only route is
                // kept.
                val stops = (route["stops"] as? List<*>)?.mapNotNull { s ->
                    val sm = s as? Map<*, *> ?: return@mapNotNull null
                    val lat = (sm["lat"] as? Number)?.toDouble() ?: return@mapNotNull null
                    val lng = (sm["lng"] as? Number)?.toDouble() ?: return@mapNotNull null
                    // NaN and infinite coordinates are rejected; is? Number accepts them, so a
                    // stop at Double.NaN would otherwise reach the map.
                    if (lat.isInfinite() || lat.isNaN() || lng.isInfinite() || lng.isNaN()) return@mapNotNull null
                    MapRouteStop(lat = lat, lng = lng, title = sm["title"] as? String)
                } ?: emptyList()
                // An empty polyline string counts as absent.
                val polyline = (route["polyline"] as? String)?.takeIf { it.isNotEmpty() }
                // A route with an empty polyline and no valid stops has nothing to draw, so no
                // override is stored and the block keeps its default route.
                if (polyline == null && stops.isEmpty()) return@forEach
                out[blockId] = MapRouteOverride(polyline = polyline, stops = stops)
            }
            return if (out.isEmpty()) null else out
        }
    }
}
