package ai.peltaria.sdk.onboarding

import androidx.annotation.Keep
import androidx.compose.runtime.Immutable

/**
 * Configurable back button for onboarding screens.
 */
@Immutable
@Keep
data class BackButtonStyle(
    val icon_size: Double? = null,
    val icon_color: String? = null,
    val position: String? = null,
)
