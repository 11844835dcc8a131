/*
 * Draws the trailing slot of a searchable select input from three shared states. It shows a small
 * spinner while a search runs, a clear mark when there is query text, and nothing otherwise.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun FormInputSelectTrailing(
    searchText: MutableState<String>,
    searchResults: MutableState<List<InputOption>?>,
    isSearching: MutableState<Boolean>,
) {
    when {
        // The spinner wins over the clear mark, so the user cannot clear text while a search is
        // running.
        isSearching.value -> {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp
            )
        }
        searchText.value.isNotEmpty() -> {
            // Remembered per state pair so the same click lambda is reused across recompositions;
            // clicking empties the query and sets results to null.
            val clearSearch = remember(searchText, searchResults) {
                {
                    searchText.value = ""
                    searchResults.value = null
                }
            }
            Text(
                text = "✕",
                modifier = Modifier.clickable(onClick = clearSearch),
                fontSize = 14.sp
            )
        }
    }
}
