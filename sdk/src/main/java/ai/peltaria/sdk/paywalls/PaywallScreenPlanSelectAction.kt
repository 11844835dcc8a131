/*
 * Builds the purchase handler: it finds the selected plan in effectivePlans, sets the purchasing
 * flag, fires the tap haptic and confetti, then passes the plan and its metadata to
 * onPlanSelected. If no plan matches the selected id, nothing happens.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.core.HapticEngine
import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal fun PaywallScreenPlanSelectAction(
    currentView: View,
    config: PaywallConfig,
    toggleStates: SnapshotStateMap<String, Boolean>,
    onPlanSelected: (PaywallPlan, Map<String, Any>) -> Unit,
    selectedPlanId: MutableState<String>,
    isPurchasing: MutableState<Boolean>,
    showConfetti: MutableState<Boolean>,
    promoState: MutableState<String>,
    promoCode: MutableState<String>
) = {
                    val plan = effectivePlans(config).firstOrNull { it.id == selectedPlanId.value }
                    if (plan != null) {
                        // This handler sets the flag to true and never clears it.
                        isPurchasing.value = true
                        // Trigger haptic if enabled
                        HapticEngine.triggerIfEnabled(currentView, config.haptic?.triggers?.on_button_tap, config.haptic)
                        // Trigger confetti particle effect if enabled
                        if (config.particle_effect != null) {
                            showConfetti.value = true
                        }
                        // Build metadata from toggle states and promo code
                        val metadata: MutableMap<String, Any> = toggleStates.toMutableMap()
                        // The code is added only once the promo state is "success" and the code is
                        // not blank.
                        if (promoState.value == "success" && promoCode.value.isNotBlank()) {
                            metadata["promo_code"] = promoCode.value
                        }
                        // toMap copies the map, so the callback gets a read-only map holding every
                        // toggle state.
                        onPlanSelected(plan, metadata.toMap())
                    }
                }
