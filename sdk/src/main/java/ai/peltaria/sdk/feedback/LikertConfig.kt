package ai.peltaria.sdk.feedback

import androidx.compose.runtime.Immutable

/** Config for Likert scale question type. */
@Immutable
data class LikertConfig(
    val min: Int = 1,
    val max: Int = 5,
    val lowLabel: String? = null,
    val highLabel: String? = null
)
