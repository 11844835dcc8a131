/*
 * Refreshes search results from the trimmed query. A blank query resets the results, and an input
 * without an option set filters its authored options locally. Otherwise it searches remotely after
 * a delay.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun searchInputOptions(
    optionSetId: String?,
    authoredOptions: List<InputOption>,
    searchText: MutableState<String>,
    searchResults: MutableState<List<InputOption>?>,
    isSearching: MutableState<Boolean>
) {
    val query = searchText.value.trim()
    if (query.isEmpty()) {
        searchResults.value = null
        isSearching.value = false
        return
    }

    if (optionSetId.isNullOrEmpty()) {
        // Local filter on authored options
        val lower = query.lowercase()
        // Case-insensitive substring match on label or subtitle, with a missing subtitle treated
        // as empty; for example, query "ber" matches label "Berlin".
        searchResults.value = authoredOptions.filter { option ->
            option.label.lowercase().contains(lower) ||
                    (option.subtitle ?: "").lowercase().contains(lower)
        }
        return
    }

    // Remote search with debounce
    delay(250)
    isSearching.value = true
    val client = PeltaRia.optionSetClient
    val results = OptionSetStore.search(optionSetId, query, client)
    isSearching.value = false
    // A null remote result leaves the previous results in place.
    if (results != null) {
        searchResults.value = results
    }
}
