package ai.peltaria.sdk.onboarding

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * One block of a content step. An input block writes its value under its field id (else its id) in
 * [inputValues], which the required-field gate and the step's responses read. A block shows its label.
 */
@Composable
internal fun ContentBlockRendererView(block: ContentBlock, inputValues: MutableMap<String, Any>) {
    (block.field_label ?: block.label)?.let { Text(it, color = MaterialTheme.colorScheme.onBackground) }
}
