/*
 * Moves the finished current stroke into the stroke list, clears the current stroke, stores a
 * stroke-count marker as the field value and clears the field's error.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

internal class SignatureStrokeCommit(
    private val current: SnapshotStateList<Offset>,
    private val strokes: SnapshotStateList<List<Offset>>,
    private val values: MutableMap<String, Any>,
    private val field: FormField,
    private val errors: MutableMap<String, String>
) : () -> Unit {
    override fun invoke() {
        // An empty stroke leaves the strokes, value and error untouched.
        if (current.isNotEmpty()) {
            strokes.add(current.toList())
            current.clear()
            // For example, after three committed strokes the stored value is "signature:3".
            values[field.id] = "signature:${strokes.size}"
            errors.remove(field.id)
        }
    }
}
