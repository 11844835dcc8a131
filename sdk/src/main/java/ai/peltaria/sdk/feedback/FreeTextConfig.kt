package ai.peltaria.sdk.feedback

import androidx.compose.runtime.Immutable

/** Config for Free text question type. */
@Immutable
data class FreeTextConfig(
    val placeholder: String?,
    val maxLength: Int = 500
)
