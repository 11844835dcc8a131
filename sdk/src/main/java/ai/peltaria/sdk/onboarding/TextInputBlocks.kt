/*
 * Two onboarding text fields that store what is typed in the input map under the block's field id,
 * or under its id when that is null. The password field keeps a remembered visibility state that
 * the eye button toggles and that picks the text's visual transformation. The location field
 * copies each edit both to the map and to a query state. An effect keyed on that query runs the
 * search action, which is given the searching, suggestions and visibility states, and tapping a
 * shown suggestion writes its description to the map and hides the list.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/** A password field; the eye shows or hides what is typed. */
@Composable
internal fun PasswordBlockView(block: ContentBlock, inputValues: MutableMap<String, Any>) {
    val fieldId = block.field_id ?: block.id
    // Remembered without a key, so whether the text shows lasts across recompositions of this
    // block.
    val passwordVisible = remember { PasswordFieldVisibleState() }
    val style = block.field_style
    // Tints only the eye icon; it is the theme's onBackground color when FieldColorParser gives
    // null for the style's text color.
    val textCol = FieldColorParser(style?.text_color) ?: MaterialTheme.colorScheme.onBackground
    OutlinedTextField(
        value = inputValues[fieldId] as? String ?: "",
        onValueChange = { inputValues[fieldId] = it },
        modifier = Modifier.fillMaxWidth(),
        label = (block.field_label ?: block.label)?.let { { Text(it) } },
        trailingIcon = { IconButton(onClick = PasswordVisibilityToggle(passwordVisible)) { PasswordVisibilityIcon(textCol, passwordVisible) } },
        visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true,
        shape = fieldShape(style),
        colors = fieldColors(style),
    )
}

/**
 * A place field: what is typed is kept, and after a pause in typing the backend's suggestions for it
 * show below; tapping one keeps its text.
 */
@Composable
internal fun LocationBlockView(block: ContentBlock, inputValues: MutableMap<String, Any>) {
    val fieldId = block.field_id ?: block.id
    // Starts empty and is set only by typing, so a value already in the map does not start a
    // search on first composition.
    val query = remember { mutableStateOf("") }
    val isSearching = remember { mutableStateOf(false) }
    val suggestions = remember { mutableStateOf(emptyList<LocationSuggestion>()) }
    val showSuggestions = remember { mutableStateOf(false) }
    // A new text cancels the search of the last one.
    LaunchedEffect(query.value) {
        // Blank text, such as a single space, hides the list without searching.
        if (query.value.isNotBlank()) LocationSearchAction(query.value, isSearching, suggestions, showSuggestions).search() else showSuggestions.value = false
    }
    OutlinedTextField(
        value = inputValues[fieldId] as? String ?: "",
        onValueChange = {
            inputValues[fieldId] = it
            query.value = it
        },
        modifier = Modifier.fillMaxWidth(),
        label = (block.field_label ?: block.label)?.let { { Text(it) } },
        trailingIcon = if (isSearching.value) { { CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) } } else null,
        singleLine = true,
        shape = fieldShape(block.field_style),
        colors = fieldColors(block.field_style),
    )
    if (showSuggestions.value) {
        suggestions.value.forEach { suggestion ->
            Text(
                suggestion.description,
                Modifier.fillMaxWidth().clickable {
                    // Only the map changes, not the query, so picking a suggestion does not start
                    // a new search for it.
                    inputValues[fieldId] = suggestion.description
                    showSuggestions.value = false
                }.padding(12.dp),
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
    }
}
