/*
 * Function object that returns its Int argument unchanged, so 40 maps to 40.
 */
package ai.peltaria.sdk.onboarding

internal object EnterTransitionIdentity : (Int) -> Int {
    override fun invoke(value: Int): Int = value
}
