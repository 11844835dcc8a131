/*
 * Pairs a required label and URL with an optional action string that defaults to null.
 */
package ai.peltaria.sdk.paywalls

data class PaywallLink(val label: String, val url: String, val action: String? = null)
