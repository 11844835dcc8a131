/*
 * Holds CSAT rating settings, where a set scale overrides maxRating as the top rating.
 */
package ai.peltaria.sdk.feedback

import androidx.compose.runtime.Stable

/** Config for CSAT question type. */
@Stable
data class CSATConfig(
    val maxRating: Int = 5,
    val style: String = "star",
    val scale: Int? = null,
    val labels: List<String>? = null
) {
    /**
     * For example, scale 10 gives 10, and a null scale falls back to maxRating, which is 5 by
     * default.
     */
    val resolvedMax: Int get() = scale ?: maxRating
}
