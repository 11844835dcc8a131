package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

/**
 * Callable object that writes each new text value into the shared search text state.
 */
internal class UpdateSearchText(private val searchText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) { searchText.value = text }
}
