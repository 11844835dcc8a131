package ai.peltaria.sdk.core.Layouts

/** Zone identifiers */
private enum class Zone { TOP, CENTER, BOTTOM }
