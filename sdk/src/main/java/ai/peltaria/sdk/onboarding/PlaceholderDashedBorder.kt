/*
 * Draws a dashed rounded-rectangle outline over the whole draw area. Corner radius and border
 * color come from the block's field style, with fallbacks when these are missing.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.StyleEngine
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

class PlaceholderDashedBorder(private val block: ContentBlock) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Style values are treated as dp and scaled by density. For example, the default 8 at
        // density 2.0 gives a 16 px radius.
        val cornerRadius = ((block.field_style?.corner_radius) ?: 8.0).toFloat() * drawScope.density
        val borderColor = StyleEngine.parseColor((block.field_style?.border_color) ?: "#D1D5DB")
        drawScope.drawRoundRect(
            color = borderColor,
            size = drawScope.size,
            style = Stroke(
                width = 1f * drawScope.density,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f * drawScope.density, 3f * drawScope.density))
            ),
            cornerRadius = CornerRadius(cornerRadius, cornerRadius)
        )
    }
}
