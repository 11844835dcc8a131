package ai.peltaria.sdk.feedback

import androidx.compose.runtime.Immutable

/** Config for NPS question type. */
@Immutable
data class NPSConfig(
    val lowLabel: String?,
    val highLabel: String?
)
