package ai.peltaria.sdk.onboarding

/** A stop on a map route. */
internal data class MapRouteStop(
    val lat: Double,
    val lng: Double,
    val title: String? = null
)
