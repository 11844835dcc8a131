/*
 * Shows the block's image URLs as a horizontal row of tiles and opens a full-screen preview of a
 * tapped one. A tile's tap stores its URL in a nullable state; while it holds a URL the dialog
 * shows. The dismiss request and the close button are each built from that state. The block takes
 * no inputValues and stores no answer.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.core.NetworkImage
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.collections.immutable.toImmutableList

/** One image of a gallery; a tap hands its URL to [onTile]. */
@Composable
internal fun GalleryTile(url: String, width: Dp, height: Dp, cornerRadius: Dp, onTile: (String) -> Unit) {
    val shape = RoundedCornerShape(cornerRadius)
    // Cropped to fill the fixed tile size, with the surface-variant colour behind the image.
    NetworkImage(
        url,
        Modifier.size(width, height).clip(shape).background(MaterialTheme.colorScheme.surfaceVariant).clickable(onClickLabel = "Preview") { onTile(url) },
        ContentScale.Crop,
    )
}

/**
 * A row of the block's `images` (URLs), `item_width` by `item_height` with `corner_radius`; a
 * tapped image opens full screen until closed.
 */
@Composable
internal fun MediaGalleryBlock(block: ContentBlock) {
    val config = block.field_config.orEmpty()
    // Non-string entries are dropped. The list is rebuilt only when the block changes.
    val images = remember(block) { (config["images"] as? List<*>).orEmpty().filterIsInstance<String>().toImmutableList() }
    // Accepts any Number, so 150 and 150.5 both work; a missing or non-numeric value takes the
    // default.
    val dp = { key: String, default: Int -> ((config[key] as? Number)?.toFloat() ?: default.toFloat()).dp }
    val previewUrl = remember { mutableStateOf<String?>(null) }
    (block.field_label ?: block.label)?.let { Text(it, color = MaterialTheme.colorScheme.onBackground) }
    val tile = MediaGalleryTile(images, dp("item_width", 120), dp("item_height", 120), dp("corner_radius", 12)) { previewUrl.value = it }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(images.size) { tile(this, it) } }
    // Null means no preview, so nothing more is drawn.
    val url = previewUrl.value ?: return
    // usePlatformDefaultWidth = false lets the dialog fill the screen width instead of the
    // platform's dialog width.
    Dialog(onDismissRequest = MediaGalleryClosePreview(previewUrl), properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            NetworkImage(url, Modifier.fillMaxSize())
            // Drawn after the image, so the close button sits on top of it.
            IconButton(onClick = MediaGalleryClosePreviewInner(previewUrl), modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(Icons.Filled.Close, "Close preview", tint = Color.White)
            }
        }
    }
}
