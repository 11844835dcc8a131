/*
 * Moves the stroke in currentLine into lines, clears currentLine for the next stroke, and stores
 * signed under fieldId in inputValues.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

// Commits the finished stroke and marks the field as signed.
internal class FormInputSignatureEnd(
    private val lines: SnapshotStateList<List<Offset>>,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val currentLine: MutableState<List<Offset>>,
) : () -> Unit {
    override fun invoke() {
        // An empty stroke, such as a second call with no drag in between, changes nothing.
        if (currentLine.value.isNotEmpty()) {
            lines.add(currentLine.value)
            currentLine.value = emptyList()
            inputValues[fieldId] = "signed"
        }
    }
}
