package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Debounced location search. Waits 300 ms, sets [isSearching] while
 * [fetchLocationSuggestions] runs, stores the results in [suggestions]
 * and shows the suggestion list when there is at least one result.
 */
internal suspend fun searchLocationSuggestions(
    query: String,
    isSearching: MutableState<Boolean>,
    suggestions: MutableState<List<LocationSuggestion>>,
    showSuggestions: MutableState<Boolean>,
) {
    // Cancelling the calling coroutine during this delay, such as when a new keystroke restarts
    // it, skips the fetch entirely; only a query left unchanged for 300 ms is searched.
    delay(300)
    isSearching.value = true
    val result = fetchLocationSuggestions(query)
    suggestions.value = result
    // An empty result hides the list instead of showing an empty dropdown.
    showSuggestions.value = result.isNotEmpty()
    isSearching.value = false
}
