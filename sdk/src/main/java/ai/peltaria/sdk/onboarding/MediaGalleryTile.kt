package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import kotlinx.collections.immutable.ImmutableList

/**
 * Helper composable that renders a single gallery tile.
 *
 * Reads [images] by index [i] and draws the tile with corner radius [cornerRadius].
 */
internal class MediaGalleryTile(
    private val images: ImmutableList<String>,
    private val itemW: Dp,
    private val itemH: Dp,
    private val cornerRadius: Dp,
    private val onTile: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be within images; out-of-range values throw rather than skip the tile.
        GalleryTile(images[i], itemW, itemH, cornerRadius, onTile)
    }
}
