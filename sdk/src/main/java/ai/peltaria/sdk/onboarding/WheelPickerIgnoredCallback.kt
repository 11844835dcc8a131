/*
 * A three-string callback whose invoke does nothing and discards every argument.
 */
package ai.peltaria.sdk.onboarding

private object WheelPickerIgnoredCallback : (String, String, String?) -> Unit {
    // Intentionally ignores all arguments.
    override fun invoke(selected: String, value: String, answers: String?) {}
}
