/*
 * Holds a gradient's type, angle and stop list; every field is nullable and defaults to null.
 */
package ai.peltaria.sdk.paywalls

data class PaywallGradient(val type: String? = null, val angle: Double? = null, val stops: List<PaywallGradientStop>? = null)
