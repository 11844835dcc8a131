/*
 * Turns each screen section's loosely typed `data` map into Compose UI. The private readers at the
 * top pull strings, numbers, colours and an action map out of the map, with a default wherever one
 * is given. Each renderer reads its own keys and lays out text, images, dividers, spacers or media
 * blocks. A missing or wrong-typed value falls back to that default, or makes the renderer skip
 * the item or draw nothing. ActionButton draws the buttons for both the CTA footer and the content
 * blocks, and it is the only place a tap reaches SectionContext, through its runAction.
 */
package ai.peltaria.sdk.screens.sections

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.core.LottieBlock
import ai.peltaria.sdk.core.LottieBlockView
import ai.peltaria.sdk.core.NetworkImage
import ai.peltaria.sdk.core.RiveBlock
import ai.peltaria.sdk.core.RiveBlockView
import ai.peltaria.sdk.core.StyleEngine
import ai.peltaria.sdk.core.VideoBlock
import ai.peltaria.sdk.core.VideoBlockView
import ai.peltaria.sdk.screens.ScreenSection
import ai.peltaria.sdk.screens.SectionContext
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The section renderers of a screen. Each reads its section's `data`; sizes are in dp, colours "#RRGGBB".

private fun Map<String, Any?>.text(key: String): String? = this[key] as? String
/**
 * Takes any Number subtype and converts it to Float, so Long 200 and Double 200.0 both give 200f;
 * a string such as "200" is not parsed and gives the default.
 */
private fun Map<String, Any?>.number(key: String, default: Float): Float = (this[key] as? Number)?.toFloat() ?: default
/**
 * Uses the default whenever StyleEngine.colorOrNull returns null for the key's string, which
 * text() passes as null when the value is missing or not a String.
 */
private fun Map<String, Any?>.color(key: String, default: Color): Color =
    StyleEngine.colorOrNull(text(key)) ?: default

/**
 * Only the outer Map type is checked at runtime because of erasure, so the keys and values are not
 * checked before the map reaches runAction.
 */
@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.action(): Map<String, Any>? = this["action"] as? Map<String, Any>

/** A title and subtitle, centred under an optional image (`image_url`, `image_height`). */
@Composable
internal fun HeroSectionRenderer(section: ScreenSection, context: SectionContext) {
    val data = section.data
    Column(
        Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The image comes first, above the text, across the full width; its height falls back to
        // 200 dp, so an image_height of 120 gives a 120 dp image.
        data.text("image_url")?.let { NetworkImage(it, Modifier.fillMaxWidth().height(data.number("image_height", 200f).dp)) }
        // One colour serves both texts: the subtitle reuses it at 70% alpha.
        val textColor = data.color("text_color", Color(0xFF111827))
        data.text("title")?.let {
            Text(it, color = textColor, fontSize = 28.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
        data.text("subtitle")?.let { Text(it, color = textColor.copy(alpha = 0.7f), fontSize = 16.sp, textAlign = TextAlign.Center) }
    }
}

/** An image (`url`) of `height`, cropped to fill when `content_mode` is "fill"; `alt` describes it. */
@Composable
internal fun ImageSectionRenderer(section: ScreenSection, context: SectionContext) {
    val data = section.data
    // Without a string `url` the section draws nothing at all.
    val url = data.text("url") ?: return
    NetworkImage(
        url,
        Modifier.fillMaxWidth().height(data.number("height", 200f).dp).clip(RoundedCornerShape(data.number("corner_radius", 0f).dp)),
        if (data["content_mode"] == "fill") ContentScale.Crop else ContentScale.Fit,
        fallbackDescription = data.text("alt"),
    )
}

/**
 * The screen's buttons (`buttons`: `text`, `style`, `action`): a "primary" one (the default) filled
 * in its `background_color` or the brand accent, a "secondary" one as text.
 */
@Composable
internal fun CTAFooterSectionRenderer(section: ScreenSection, context: SectionContext) {
    // Entries of `buttons` that are not maps are dropped by filterIsInstance; a missing or
    // non-list value gives an empty column.
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        (section.data["buttons"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().forEach { button ->
            ActionButton(button, context)
        }
    }
}

/**
 * Blocks in a column (`blocks`), each by its `type`: "heading" and "text" (`text`), "image" (`url`,
 * `height`) and "button" (as in the CTA footer). Other block types are left out.
 */
@Composable
internal fun ContentBlocksSectionRenderer(section: ScreenSection, context: SectionContext) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        (section.data["blocks"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().forEach { block ->
            val color = block.color("color", Color(0xFF111827))
            // Matches on the raw value, so the type must be exactly one of these four strings;
            // anything else, including null, falls through and draws nothing. Each case also draws
            // nothing when its required string is missing.
            when (block["type"]) {
                "heading" -> block.text("text")?.let { Text(it, color = color, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
                "text" -> block.text("text")?.let { Text(it, color = color, fontSize = 16.sp) }
                "image" -> block.text("url")?.let { NetworkImage(it, Modifier.fillMaxWidth().height(block.number("height", 160f).dp)) }
                "button" -> ActionButton(block, context)
            }
        }
    }
}

/** A line of `thickness` in `color`. */
@Composable
internal fun DividerSectionRenderer(section: ScreenSection, context: SectionContext) {
    // Thickness defaults to 1 dp, and the line is inset 24 dp from each side.
    HorizontalDivider(
        Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
        thickness = section.data.number("thickness", 1f).dp,
        color = section.data.color("color", Color(0xFFE5E7EB)),
    )
}

/** Empty space of `height`. */
@Composable
internal fun SpacerSectionRenderer(section: ScreenSection, context: SectionContext) {
    // Height defaults to 16 dp; this section reads no other key.
    Spacer(Modifier.height(section.data.number("height", 16f).dp))
}

/**
 * Shows a Lottie animation centred in a padded, full-width box. Unlike the image, Rive and video
 * renderers, it does not return early when `url` is missing: it passes null on to LottieBlock.
 * loop and autoplay default to true when absent or not Booleans, and width stays null unless a
 * number is given.
 */
@Composable
internal fun LottieSectionRenderer(section: ScreenSection, context: SectionContext) {
    val data = section.data
    Box(Modifier.fillMaxWidth().padding(horizontal = 24.dp), contentAlignment = Alignment.Center) {
        LottieBlockView(
            LottieBlock(
                lottie_url = data.text("url"),
                loop = data["loop"] as? Boolean ?: true,
                autoplay = data["autoplay"] as? Boolean ?: true,
                height = data.number("height", 200f),
                width = (data["width"] as? Number)?.toFloat(),
                alignment = data.text("alignment"),
            ),
        )
    }
}

/**
 * Needs a string `url`, otherwise it draws nothing; only the height, 200 dp by default, is passed
 * on, and other data keys are ignored.
 */
@Composable
internal fun RiveSectionRenderer(section: ScreenSection, context: SectionContext) {
    val url = section.data.text("url") ?: return
    Box(Modifier.padding(horizontal = 24.dp)) { RiveBlockView(RiveBlock(url, section.data.number("height", 200f))) }
}

/**
 * Needs a `url`; controls default to on and looping to off, with the `loop` key feeding
 * loop_video. The corner radius defaults to 12, unlike the image section's 0.
 */
@Composable
internal fun VideoSectionRenderer(section: ScreenSection, context: SectionContext) {
    val data = section.data
    val url = data.text("url") ?: return
    Box(Modifier.padding(horizontal = 24.dp)) {
        VideoBlockView(
            VideoBlock(
                video_url = url,
                thumbnail_url = data.text("thumbnail_url"),
                height = data.number("height", 200f),
                corner_radius = data.number("corner_radius", 12f),
                controls = data["controls"] as? Boolean ?: true,
                loop_video = data["loop"] as? Boolean ?: false,
            ),
        )
    }
}

/**
 * Draws one button from a map with `text`, `style`, colour keys and `action`, for both CTA footer
 * buttons and button content blocks.
 */
@Composable
private fun ActionButton(button: Map<String, Any?>, context: SectionContext) {
    // A button without a string `text` is left out entirely.
    val text = button.text("text") ?: return
    // A tap on a button without an `action` map does nothing; otherwise the map goes to
    // context.runAction. The elvis gives the lambda a Unit result when there is no action.
    val onClick = { button.action()?.let(context.runAction) ?: Unit }
    // Only "secondary" gives a text button; any other style, or none, gives the filled primary
    // button.
    if (button["style"] == "secondary") {
        // Secondary buttons read only text_color; background_color is ignored for them.
        TextButton(onClick, Modifier.fillMaxWidth()) { Text(text, color = button.color("text_color", Color(0xFF374151))) }
    } else {
        // Primary buttons are 52 dp tall; the container falls back to PeltaRia's brand accent and
        // the text to white.
        Button(
            onClick,
            Modifier.fillMaxWidth().height(52.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = button.color("background_color", PeltaRia.brandAccentColor()),
                contentColor = button.color("text_color", Color.White),
            ),
        ) { Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
    }
}
