/*
 * Holds one gradient stop's color string and numeric position, each nullable and defaulting to
 * null.
 */
package ai.peltaria.sdk.paywalls

data class PaywallGradientStop(val color: String? = null, val position: Double? = null)
