package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Starts a new stroke at the touch-down position.
internal class FormInputSignatureStart(
    private val currentLine: MutableState<List<Offset>>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Replacing rather than appending discards any uncommitted points, so each touch-down
        // begins a fresh stroke.
        currentLine.value = listOf(offset)
    }
}
