/*
 * Click handler that clears the option held for the sheet by setting it to null.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class FormInputSelectCloseAction(private val sheetOption: MutableState<InputOption?>) : () -> Unit {
    public override fun invoke() {
        sheetOption.value = null
    }
}
