/*
 * Builds a drag handler that adds each drag step to a shared offset only while the sum stays
 * positive.
 */
package ai.peltaria.sdk.paywalls

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

internal fun PaywallScreenDragAmountAction(dragOffset: MutableState<Float>) = { _: PointerInputChange, dragAmount: Float ->
                                if (dragOffset.value + dragAmount > 0f) { // only allow dragging down
                                    // With offset 20 and a drag of -30 the sum is -10, so that
                                    // step is dropped and 20 remains.
                                    dragOffset.value += dragAmount
                                }
                            }
