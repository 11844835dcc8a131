/*
 * Draws a dashed rounded-rectangle outline that fills the whole canvas. The radius, stroke width
 * and dash lengths are given in dp and converted to pixels at draw time using the scope's density.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class BlockBorderDraw(
    private val borderColor: Color,
    private val cornerRadiusVal: Float,
    private val borderWidthDp: Dp,
    private val pattern: FloatArray,
) {
    fun DrawScope.invoke() {
        val canvasSize = size
        val cornerRad = CornerRadius(cornerRadiusVal.dp.toPx(), cornerRadiusVal.dp.toPx())
        val strokeWidth = borderWidthDp.toPx()

        // Only pattern[0] (dash) and pattern[1] (gap) are read, so pattern needs at least two
        // entries. Phase 0 starts the path on a dash.
        val pathEffect = PathEffect.dashPathEffect(
            floatArrayOf(pattern[0].dp.toPx(), pattern[1].dp.toPx()), 0f
        )
        drawRoundRect(
            color = borderColor,
            size = canvasSize,
            cornerRadius = cornerRad,
            style = Stroke(
                width = strokeWidth,
                pathEffect = pathEffect,
            )
        )
    }
}
