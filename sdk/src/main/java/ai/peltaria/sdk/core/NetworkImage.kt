package ai.peltaria.sdk.core

import ai.peltaria.sdk.Log
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * An image loaded from an http(s) or file URL off the main thread. While it loads, or when it
 * can't be loaded, the space stays empty, described by [fallbackDescription].
 */
@Composable
internal fun NetworkImage(
    url: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    fallbackDescription: String? = null,
) {
    val image by produceState<ImageBitmap?>(null, url) {
        value = withContext(Dispatchers.IO) { loadImage(url) }
    }
    val loaded = image
    if (loaded != null) {
        Image(loaded, fallbackDescription, modifier, contentScale = contentScale)
    } else {
        // The box keeps the caller's modifier, so the layout doesn't shift when the image arrives.
        Box(modifier.semantics { fallbackDescription?.let { contentDescription = it } })
    }
}

private fun loadImage(url: String): ImageBitmap? =
    try {
        // decodeStream returns null for bytes it can't decode, which also gives an empty space
        // without an exception.
        URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
    } catch (e: Exception) {
        // Any failure, such as a bad URL, an unreachable host or an I/O error, is logged and
        // leaves the space empty.
        Log.warning("Image not loaded from $url: ${e.message}")
        null
    }

/** An icon that a config names: a Material icon or a glyph (an emoji or symbol) drawn as text. */
internal sealed interface IconReference {
    data class Vector(val image: ImageVector) : IconReference
    data class Glyph(val text: String) : IconReference
}

/**
 * The icon for a config's icon name: a Material icon by name in any case ("arrow_forward",
 * "ArrowForward"), or the text itself when it holds no letters (an emoji). Null for a blank name
 * or a name that is no Material icon.
 */
internal fun resolveIcon(name: String?): IconReference? {
    val text = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // A name with no letter or digit (for example "★" or an emoji) is drawn as text.
    if (text.none { it.isLetterOrDigit() }) return IconReference.Glyph(text)
    // Example: "arrow_forward", "arrow-forward" and "arrowForward" all become "ArrowForward".
    val iconName = text.split('_', '-', ' ', '.').joinToString("") { part -> part.replaceFirstChar { it.uppercase() } }
    // Each Material icon is an extension property `Icons.Filled.<Name>` in a class `<Name>Kt`.
    return try {
        // Only filled icons are looked up. A name with no such class throws
        // ClassNotFoundException, which gives null.
        val holder = Class.forName("androidx.compose.material.icons.filled.${iconName}Kt")
        IconReference.Vector(holder.getMethod("get$iconName", Icons.Filled::class.java).invoke(null, Icons.Filled) as ImageVector)
    } catch (_: ReflectiveOperationException) {
        null
    }
}

@Composable
internal fun IconView(reference: IconReference, size: Float) {
    // A vector icon's size is in dp. A glyph's size is in sp, so it follows the font scale.
    when (reference) {
        is IconReference.Vector -> Icon(reference.image, contentDescription = null, modifier = Modifier.size(size.dp))
        is IconReference.Glyph -> Text(reference.text, fontSize = size.sp)
    }
}

/** The tooltip rows' form of [IconView]. */
@Composable
internal fun RowScope.IconView(icon: IconReference, fontSize: Float) = IconView(reference = icon, size = fontSize)
