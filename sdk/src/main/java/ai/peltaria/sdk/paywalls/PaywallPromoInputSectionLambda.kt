/*
 * Maps a promo validity flag to a "success" or "error" state.
 */
package ai.peltaria.sdk.paywalls

internal fun PaywallPromoInputSectionLambda1(updateState: (String) -> Unit) = { isValid: Boolean ->
                updateState(if (isValid) "success" else "error")
            }
