/*
 * Immutable description of one onboarding flow: its ordered steps and settings, plus optional
 * status, graph and audience data kept as untyped values.
 */
package ai.peltaria.sdk.onboarding

import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import kotlinx.collections.immutable.ImmutableList

@Stable
@Keep
data class OnboardingFlowConfig(
    val id: String,
    val name: String,
    val version: Int,
    val steps: ImmutableList<OnboardingStep>,
    val settings: OnboardingSettings,
    val status: String? = null,
    val graph_layout: Map<String, Any>? = null,
    val graph_nodes: Map<String, Any>? = null,
    val audience_rules: Any? = null
)
