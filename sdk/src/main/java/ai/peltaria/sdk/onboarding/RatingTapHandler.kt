/*
 * Handles a tap on one rating star by working out the rating from the star's index and the tap's x
 * position. It stores that rating under the field's id, clears that field's error and fires a
 * light haptic.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class RatingTapHandler(
    private val allowHalf: Boolean,
    private val pointerInput: PointerInputScope,
    private val index: Int,
    private val values: MutableMap<String, Any>,
    private val field: FormField,
    private val errors: MutableMap<String, String>,
    private val view: View
) : (Offset) -> Unit {
    /**
     * With halves allowed, a left-half tap on index 3 gives 2.5, while index 0 would give -0.5,
     * which is lifted to 0.5.
     */
    override fun invoke(offset: Offset) {
        // A tap on the left half of a star gives a half rating when allowed
        val newRating = if (allowHalf && offset.x < pointerInput.size.width / 2f) {
            (index.toDouble() - 0.5).coerceAtLeast(0.5)
        } else {
            index.toDouble()
        }
        values[field.id] = if (allowHalf) newRating else newRating.toInt().toDouble()
        errors.remove(field.id)
        HapticEngine.trigger(view, HapticType.LIGHT)
    }
}
