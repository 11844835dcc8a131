package ai.peltaria.sdk.feedback

import androidx.compose.runtime.Immutable

/** Config for Rating question type. */
@Immutable
data class RatingConfig(
    val maxRating: Int = 5,
    val style: String = "star",
    val max: Int? = null,
    val icon: String? = null
) {
    /** Resolved max: prefer explicit `max`, fall back to `maxRating`. */
    val resolvedMax: Int get() = max ?: maxRating
    /** Resolved icon: prefer explicit `icon`, fall back to `style`. */
    val resolvedIcon: String get() = icon ?: style
}
