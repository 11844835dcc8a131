/*
 * Builds a plan-tap handler that stores the tapped plan id, then triggers the plan-select haptic
 * from config.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.core.HapticEngine
import android.view.View
import androidx.compose.runtime.MutableState

internal fun PaywallScreenPlanIdAction(
    currentView: View,
    config: PaywallConfig,
    selectedPlanId: MutableState<String>
) = { planId: String ->
                    selectedPlanId.value = planId
                    HapticEngine.triggerIfEnabled(currentView, config.haptic?.triggers?.on_plan_select, config.haptic)
                }
