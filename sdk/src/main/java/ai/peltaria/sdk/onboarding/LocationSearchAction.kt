/*
 * Looks up location suggestions for typed text after a 300 ms pause. It sets isSearching around
 * the fetch and shows the suggestion list only when the result is non-empty.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class LocationSearchAction(
    private val newText: String,
    private val isSearching: MutableState<Boolean>,
    private val suggestions: MutableState<List<LocationSuggestion>>,
    private val showSuggestions: MutableState<Boolean>,
) {
    suspend fun search() {
        // Debounce typing before querying suggestions
        delay(300)
        isSearching.value = true
        suggestions.value = fetchLocationSuggestions(newText)
        showSuggestions.value = suggestions.value.isNotEmpty()
        isSearching.value = false
    }
}
