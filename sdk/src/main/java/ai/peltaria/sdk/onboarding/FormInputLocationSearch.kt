package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Location search with debounce: a debounced location lookup for one typed text; it is meant to
 * run as a coroutine that a newer keystroke can cancel during the delay.
 */
internal class FormInputLocationSearch(private val newText: String, private val isSearching: MutableState<Boolean>, private val suggestions: MutableState<List<LocationSuggestion>>, private val showSuggestions: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        // Any new keystroke is expected to cancel this coroutine during the wait, so only input
        // that stays unchanged for 300 ms triggers a fetch.
        delay(300) // debounce
        isSearching.value = true
        val results = fetchLocationSuggestions(newText)
        suggestions.value = results
        // Suggestions stay hidden when the fetch returns nothing.
        showSuggestions.value = suggestions.value.isNotEmpty()
        isSearching.value = false
    }
}
