/*
 * Returns a setter that writes a promo validation state into shared state.
 */
package ai.peltaria.sdk.paywalls

import androidx.compose.runtime.MutableState

internal fun PaywallScreenPromoStateAction(promoState: MutableState<String>) = { it: String -> promoState.value = it }
