package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList

/**
 * Helper composable that renders a single gallery tile.
 *
 * Reads [images] by index [i] and draws the tile without corner rounding.
 */
internal class MediaGalleryIndexedTile(
    private val images: ImmutableList<String>,
    private val tileW: Dp,
    private val itemH: Dp,
    private val onTile: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws if i is outside images; the caller must pass indices below images.size.
        val s = images[i]
        // Zero corner radius draws square tiles, unlike the rounded variant.
        GalleryTile(s, tileW, itemH, 0.dp, onTile)
    }
}
