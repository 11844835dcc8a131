package ai.peltaria.sdk.onboarding

/** Route override for a map step. */
internal data class MapRouteOverride(
    val polyline: String? = null,
    val stops: List<MapRouteStop> = emptyList()
)
