/*
 * Draws a static placeholder for an animation block rather than playing it: a rounded box sized
 * from the block, holding a purple play glyph, a caption and, when a URL is set, the URL's last
 * path segment.
 */
package ai.peltaria.sdk.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lottie block placeholder.
 * Renders a styled Box with play icon placeholder.
 */
@Composable
internal fun LottieBlockView(block: LottieBlock) {
    // Matches the exact strings "left" and "right"; any other value, including different casing,
    // falls back to centered.
    val horizontalAlignment = when (block.alignment) {
        "left" -> Alignment.Start
        "right" -> Alignment.End
        else -> Alignment.CenterHorizontally
    }

    val width = block.width
    // A null width makes the block span its parent, while a value such as 200 becomes a fixed 200
    // dp.
    val widthMod = if (width != null) Modifier.width(width.dp) else Modifier.fillMaxWidth()

    // Height always comes from block.height, and the 12 dp clip cuts off anything drawn past the
    // rounded corners.
    Column(
        modifier = widthMod
            .height(block.height.dp)
            .clip(RoundedCornerShape(12.dp)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = horizontalAlignment
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "\u25B6",
                    color = Color(0xFF9333EA),
                    fontSize = 32.sp
                )
                Text(
                    text = "Lottie Animation",
                    color = Color.Gray,
                    fontSize = 10.sp
                )
                block.lottie_url?.let { url ->
                    // Show the file name as subtitle
                    val filename = url.substringAfterLast("/")
                    Text(
                        text = filename,
                        color = Color.Gray,
                        fontSize = 9.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
