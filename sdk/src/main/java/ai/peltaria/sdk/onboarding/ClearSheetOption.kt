/*
 * Callable object that resets the shared sheet option state to null when invoked.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

private class ClearSheetOption(private val sheetOption: MutableState<InputOption?>) : () -> Unit {
    override fun invoke() { sheetOption.value = null }
}
