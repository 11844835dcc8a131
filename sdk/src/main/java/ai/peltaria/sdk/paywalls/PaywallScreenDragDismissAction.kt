/*
 * Builds the drag-end handler: above 150 of offset it dismisses the paywall, otherwise it resets
 * the offset.
 */
package ai.peltaria.sdk.paywalls

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun PaywallScreenDragDismissAction(
    dragOffset: MutableState<Float>,
    config: PaywallConfig,
    coroutineScope: CoroutineScope,
    onDismiss: (DismissReason) -> Unit,
    isDismissing: MutableState<Boolean>
) = {
                                if (dragOffset.value > 150f) {
                                    // Dismissal goes through triggerDismiss with the shared
                                    // isDismissing flag.
                                    triggerDismiss(config, coroutineScope, onDismiss, isDismissing)
                                } else {
                                    // A drag of 150 or less snaps back to zero.
                                    dragOffset.value = 0f
                                }
                            }
