package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Debounced location lookup for one typed text; it is meant to run as a coroutine that a newer
 * keystroke can cancel during the delay.
 */
internal class FormInputLocationSearch(private val newText: String, private val isSearching: MutableState<Boolean>, private val suggestions: MutableState<List<LocationSuggestion>>, private val showSuggestions: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    public override suspend fun invoke(scope: CoroutineScope) {
        // wait briefly before searching
        delay(300L)
        isSearching.value = true
        suggestions.value = fetchLocationSuggestions(newText)
        // The suggestion list is hidden whenever a search returns nothing.
        showSuggestions.value = suggestions.value.isNotEmpty()
        isSearching.value = false
    }
}
