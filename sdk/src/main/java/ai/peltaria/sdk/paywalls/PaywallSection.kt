/*
 * Describes one paywall section; only type is required.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.core.SectionStyleConfig
import androidx.compose.runtime.Immutable

/**
 * Marks the class stable for Compose, letting equal instances skip recomposition.
 */
@Immutable
data class PaywallSection(
    val type: String,
    val data: PaywallSectionData? = null,
    val style: SectionStyleConfig? = null,
    val id: String? = null,
    val collapse_on_scroll: Boolean? = null
)
