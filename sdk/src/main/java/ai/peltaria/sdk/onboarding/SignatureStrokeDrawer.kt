/*
 * Draws one signature stroke on the given DrawScope as a polyline through its points, in the given
 * color and width, with rounded caps and joins.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

internal class SignatureStrokeDrawer(
    private val canvas: DrawScope,
    private val strokeColor: Color,
    private val strokeWidthDp: Dp
) : (List<Offset>) -> Unit {
    override fun invoke(points: List<Offset>) {
        // A list with zero or one point has no segment, so nothing is drawn, not even a dot.
        if (points.size > 1) {
            val path = Path()
            path.moveTo(points.first().x, points.first().y)
            for (i in 1 until points.size) {
                path.lineTo(points[i].x, points[i].y)
            }
            // The stroke width is converted from dp to pixels with the canvas's own density, so
            // lines keep the same physical thickness on any screen.
            canvas.drawPath(
                path = path,
                color = strokeColor,
                style = Stroke(
                    width = with(canvas) { strokeWidthDp.toPx() },
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )
        }
    }
}
