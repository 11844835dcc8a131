/*
 * Returns a setter that writes the entered promo code into shared state.
 */
package ai.peltaria.sdk.paywalls

import androidx.compose.runtime.MutableState

internal fun PaywallScreenPromoCodeAction(promoCode: MutableState<String>) = { it: String -> promoCode.value = it }
