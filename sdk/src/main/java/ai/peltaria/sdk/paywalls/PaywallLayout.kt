package ai.peltaria.sdk.paywalls

import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList

// MARK: - Paywall Layout

@Immutable
data class PaywallLayout(val type: String, val spacing: Float? = null, val padding: Float? = null, val footer_padding: Float? = null, val plan_display_style: String? = null, val sections: ImmutableList<PaywallSection>? = null, val background: PaywallBackground? = null, val global_style: Map<String, Any>? = null)
