/*
 * Renders one in-app message in Jetpack Compose from a MessageConfig, choosing a banner, modal,
 * fullscreen or tooltip layout by message type. InAppMessageView first runs the text fields
 * through TemplateEngine. It then hands the resolved MessageContent, along with the caller's CTA
 * and dismiss callbacks, to one private layout composable. Each layout turns the optional color
 * strings with StyleEngine.parseColor and falls back to built-in defaults. The layouts share the
 * same media order: Lottie, then Rive, then video, then a plain image. The modal and fullscreen
 * layouts fire haptics on CTA taps and can show a confetti overlay that is switched on by a
 * LaunchedEffect after the first composition.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.core.applyBlurBackdrop
import ai.peltaria.sdk.core.ConfettiOverlay
import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.IconView
import ai.peltaria.sdk.core.LottieBlock
import ai.peltaria.sdk.core.LottieBlockView
import ai.peltaria.sdk.core.NetworkImage
import ai.peltaria.sdk.core.RiveBlock
import ai.peltaria.sdk.core.RiveBlockView
import ai.peltaria.sdk.core.StyleEngine
import ai.peltaria.sdk.core.TemplateEngine
import ai.peltaria.sdk.core.VideoBlock
import ai.peltaria.sdk.core.VideoBlockView
import ai.peltaria.sdk.core.resolveIcon

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * In-app message renderer — dispatches to the correct layout based on message_type.
 */
@Composable
fun InAppMessageView(
    config: MessageConfig,
    onCTATap: () -> Unit,
    onDismiss: () -> Unit
) {
    // Build template context and interpolate content fields
    val templateCtx = TemplateEngine.buildContext()
    // One template context is built for each composition and shared by the five text fields. Only
    // title, body, cta_text, dismiss_text and secondary_cta_text are interpolated; a null field
    // stays null, and every other field, such as URLs and colors, is copied through unchanged.
    val resolvedContent = config.content.copy(
        title = config.content.title?.let { TemplateEngine.interpolate(it, templateCtx) },
        body = config.content.body?.let { TemplateEngine.interpolate(it, templateCtx) },
        cta_text = config.content.cta_text?.let { TemplateEngine.interpolate(it, templateCtx) },
        dismiss_text = config.content.dismiss_text?.let { TemplateEngine.interpolate(it, templateCtx) },
        secondary_cta_text = config.content.secondary_cta_text?.let { TemplateEngine.interpolate(it, templateCtx) }
    )

    // The layouts receive the interpolated copy, never config.content itself.
    when (config.message_type) {
        MessageType.BANNER -> BannerMessageView(resolvedContent, onCTATap, onDismiss)
        MessageType.MODAL -> ModalMessageView(resolvedContent, onCTATap, onDismiss)
        MessageType.FULLSCREEN -> FullscreenMessageView(resolvedContent, onCTATap, onDismiss)
        // Any other message type falls into the empty else branch, so nothing is drawn and neither
        // callback is ever invoked.
        MessageType.TOOLTIP -> TooltipMessageView(resolvedContent, onCTATap, onDismiss)
        else -> {}
    }
}

// --- Banner ---

@Composable
private fun BannerMessageView(
    content: MessageContent,
    onCTATap: () -> Unit,
    onDismiss: () -> Unit
) {
    // Any banner_position other than "bottom", including null, places the banner at the top.
    val isTop = content.banner_position != "bottom"
    // The state holder is kept as its own value so it can be handed to BannerMessageContent below.
    // The delegated var is only a convenient view of that same flag.
    val visibleState = remember { mutableStateOf(false) }
    var visible by visibleState

    // Because visible starts as false and only turns true inside this effect, AnimatedVisibility
    // sees a false-to-true change and plays the enter slide. The Unit key means the effect runs
    // once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        visible = true
        // Auto-dismiss
        val dismissSeconds = content.auto_dismiss_seconds
        // A null, zero or negative value turns auto-dismiss off, and the banner then stays until
        // something else dismisses it. For example, 5 seconds waits 5000 ms, hides the banner,
        // waits another 300 ms and then calls onDismiss, about 5.3 s in total.
        if (dismissSeconds != null && dismissSeconds > 0) {
            delay(dismissSeconds * 1000L)
            visible = false
            // onDismiss is called only after this pause, so the exit slide and fade can play
            // before the caller removes the view.
            delay(300) // wait for exit animation
            onDismiss()
        }
    }

    // An unset text_color stays Color.Unspecified, so the Text composables fall back to their
    // default color instead of a fixed one.
    val textColor = content.text_color?.let { StyleEngine.parseColor(it) } ?: Color.Unspecified
    val buttonColor = content.button_color?.let { StyleEngine.parseColor(it) } ?: Color(0xFF6366F1)
    val containerBg = content.background_color?.let { StyleEngine.parseColor(it) } ?: Color.White
    // Banners default to a 12dp corner radius; the other layouts pick their own defaults from the
    // same field.
    val cornerRadius = content.corner_radius ?: 12

    // The full-size Box exists only so the banner can be aligned to the top or bottom edge of the
    // screen.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The slide offsets use the banner's full measured height, negative for a top banner and
        // positive for a bottom one. The banner therefore enters and leaves through the edge it is
        // attached to.
        AnimatedVisibility(
            visible = visible,
            modifier = Modifier.align(if (isTop) Alignment.TopCenter else Alignment.BottomCenter),
            enter = slideInVertically(
                initialOffsetY = { if (isTop) -it else it }
            ) + fadeIn(),
            exit = slideOutVertically(
                targetOffsetY = { if (isTop) -it else it }
            ) + fadeOut()
        ) {
            // The 8dp gap is applied only on the attached edge, top or bottom, while the 16dp
            // horizontal margin applies on both sides.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(if (isTop) PaddingValues(top = 8.dp) else PaddingValues(bottom = 8.dp)),
                shape = RoundedCornerShape(cornerRadius.dp),
                colors = CardDefaults.cardColors(containerColor = containerBg),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                // The state holder itself is passed, not its current value, so
                // BannerMessageContent works with the same visibility flag that drives the
                // animation here.
                BannerMessageContent(content, onDismiss, textColor, buttonColor, onCTATap, visibleState)
            }
        }
    }
}

// --- Modal ---

@Composable
private fun ModalMessageView(
    content: MessageContent,
    onCTATap: () -> Unit,
    onDismiss: () -> Unit
) {
    // Colors follow the same fallbacks as the banner. Only the modal's own default corner radius
    // of 20 differs.
    val textColor = content.text_color?.let { StyleEngine.parseColor(it) } ?: Color.Unspecified
    val buttonColor = content.button_color?.let { StyleEngine.parseColor(it) } ?: Color(0xFF6366F1)
    val modalBg = content.background_color?.let { StyleEngine.parseColor(it) } ?: Color.White
    val cornerRadius = content.corner_radius ?: 20

    // Fire haptic on appear
    val view = LocalView.current
    // The confetti flag starts false and can only be set inside the LaunchedEffect. The overlay
    // can therefore appear at the earliest on the frame after the first composition.
    var showConfetti by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // The haptic call here runs once when the modal appears. It uses the on_button_tap trigger
        // value, the same one the CTA click passes.
        HapticEngine.triggerIfEnabled(view, content.haptic?.triggers?.on_button_tap, content.haptic)
        // Confetti is started only by the exact trigger string "on_appear"; any other trigger
        // value leaves it off.
        if (content.particle_effect?.trigger == "on_appear") {
            showConfetti = true
        }
    }

    // The backdrop fills the screen, and a tap anywhere on it calls onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (content.blur_backdrop != null) {
                    // When a blur is configured, the dim is set to 0 so the blur replaces the 50%
                    // black scrim used otherwise.
                    Modifier.applyBlurBackdrop(
                        blurBackdrop = content.blur_backdrop,
                        dimOpacity = 0f
                    )
                } else {
                    Modifier.background(Color.Black.copy(alpha = 0.5f))
                }
            )
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // The card has 32dp side margins and is centered by the Box's contentAlignment.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)
                .clickable(enabled = false, onClick = {}),
            shape = RoundedCornerShape(cornerRadius.dp),
            colors = CardDefaults.cardColors(containerColor = modalBg)
        ) {
            // Inside the card, items are stacked in a fixed order: close button, media, title,
            // body, primary CTA, secondary CTA and dismiss text. Each one after the close button
            // appears only when its field is present.
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Close button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The close button calls the same onDismiss as the backdrop and the text
                    // buttons, so every close path ends in one callback.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Close",
                            tint = Color.Gray,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }

                // Image/Animation
                if (content.lottie_url != null) {
                    // Media follow a strict order: lottie_url wins over rive_url, which wins over
                    // video_url, which wins over image_url. At most one of them is shown, always
                    // 160 units high in the modal.
                    LottieBlockView(
                        block = LottieBlock(
                            lottie_url = content.lottie_url,
                            loop = true,
                            autoplay = true,
                            height = 160f
                        )
                    )
                    // Each media branch adds its own 16dp spacer, so no gap is left when no media
                    // is present.
                    Spacer(Modifier.height(16.dp))
                } else if (content.rive_url != null) {
                    RiveBlockView(
                        block = RiveBlock(
                            rive_url = content.rive_url,
                            height = 160f
                        )
                    )
                    // The Rive branch is used only when lottie_url is null.
                    Spacer(Modifier.height(16.dp))
                } else if (content.video_url != null) {
                    // If video_thumbnail_url is null, the message's image_url is used as the video
                    // thumbnail.
                    VideoBlockView(
                        block = VideoBlock(
                            video_url = content.video_url,
                            thumbnail_url = content.video_thumbnail_url ?: content.image_url,
                            height = 160f,
                            corner_radius = 8f,
                            controls = true,
                            loop_video = true
                        )
                    )
                    // Same 16dp gap after media as in the other branches.
                    Spacer(Modifier.height(16.dp))
                } else {
                    // The plain image is used only when none of the three animated or video URLs
                    // is set. It is cropped to fill the full width at a fixed 160dp height.
                    content.image_url?.let { url ->
                        NetworkImage(
                            url = url,
                            modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop
                        )
                        // The spacer sits inside the let block, so it appears only when there is
                        // an image.
                        Spacer(Modifier.height(16.dp))
                    }
                }

                // Title
                content.title?.let { title ->
                    Text(
                        text = title,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = textColor,
                        textAlign = TextAlign.Center
                    )
                    // The title's 8dp gap is emitted only when there is a title.
                    Spacer(Modifier.height(8.dp))
                }

                // Body
                content.body?.let { body ->
                    Text(
                        text = body,
                        fontSize = 16.sp,
                        color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.7f) else Color.Gray,
                        textAlign = TextAlign.Center
                    )
                    // The body text uses the configured text color at 70% alpha, or gray when no
                    // text color is set.
                    Spacer(Modifier.height(16.dp))
                }

                // CTA
                content.cta_text?.let { cta ->
                    Button(
                        onClick = {
                            HapticEngine.triggerIfEnabled(view, content.haptic?.triggers?.on_button_tap, content.haptic)
                            onCTATap()
                        },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape((content.corner_radius ?: 12).dp),
                        colors = ButtonDefaults.buttonColors(containerColor = buttonColor)
                    ) {
                        // The CTA button's corner radius reads corner_radius again with its own
                        // default of 12, not the modal's 20. When the field is set, the card and
                        // the button share the same radius.
                        Text(cta)
                    }
                }

                // Secondary CTA
                content.secondary_cta_text?.let { secondary ->
                    TextButton(onClick = onDismiss) {
                        // The secondary button calls onDismiss, not onCTATap, so tapping it closes
                        // the message without reporting a CTA tap.
                        Text(secondary, color = textColor)
                    }
                }

                // Dismiss
                content.dismiss_text?.let { dismiss ->
                    Spacer(Modifier.height(8.dp))
                    // The dismiss button has an 8dp spacer above it, emitted only when
                    // dismiss_text is present.
                    TextButton(onClick = onDismiss) {
                        // This text has no explicit color, so it uses the default color of the
                        // TextButton's content.
                        Text(dismiss)
                    }
                }
            }
        }

        // Particle effect overlay
        if (showConfetti && content.particle_effect != null) {
            // The overlay is declared after the card inside the same Box, so it is drawn on top of
            // the card and the backdrop.
            ConfettiOverlay(effect = content.particle_effect, isActive = showConfetti)
        }
    }
}

// --- Fullscreen ---

@Composable
private fun FullscreenMessageView(
    content: MessageContent,
    onCTATap: () -> Unit,
    onDismiss: () -> Unit
) {
    // Colors follow the same fallbacks as the other layouts, and fullscreen has its own default
    // corner radius of 14.
    val textColor = content.text_color?.let { StyleEngine.parseColor(it) } ?: Color.Unspecified
    val buttonColor = content.button_color?.let { StyleEngine.parseColor(it) } ?: Color(0xFF6366F1)
    val screenBg = content.background_color?.let { StyleEngine.parseColor(it) } ?: Color.White
    // This radius is used only for the CTA button; the fullscreen background itself has no rounded
    // corners.
    val fsCornerRadius = content.corner_radius ?: 14

    // The view is captured during composition so the CTA click handler, which runs outside
    // composition, can pass it to HapticEngine.
    val fsView = LocalView.current
    var showFsConfetti by remember { mutableStateOf(false) }
    // Unlike the modal, fullscreen fires no haptic on appear, only the confetti check.
    LaunchedEffect(Unit) {
        if (content.particle_effect?.trigger == "on_appear") {
            showFsConfetti = true
        }
    }

    // The fullscreen background fills the whole screen, and tapping it does nothing. Dismissal
    // happens only through the close button and the text buttons.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(screenBg)
    ) {
        // Central Column that lays out the fullscreen content from top to bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // This spacer and the one after the body both have weight 1f, so they split the
            // leftover height equally. This centers the media and text block in the space above
            // the buttons.
            Spacer(Modifier.weight(1f))

            // Animation
            if (content.lottie_url != null) {
                // Same media order as the modal, but at a height of 280 with larger spacing.
                LottieBlockView(
                    block = LottieBlock(
                        lottie_url = content.lottie_url,
                        loop = true,
                        autoplay = true,
                        height = 280f
                    )
                )
                // Each media branch adds its own 24dp gap below the media.
                Spacer(Modifier.height(24.dp))
            } else if (content.rive_url != null) {
                // Rive is used only when there is no Lottie URL.
                RiveBlockView(
                    block = RiveBlock(
                        rive_url = content.rive_url,
                        height = 280f
                    )
                )
                // Same 24dp gap after the Rive animation.
                Spacer(Modifier.height(24.dp))
            } else if (content.video_url != null) {
                // The thumbnail falls back to image_url, and the corners are rounded more here
                // (16) than in the modal (8).
                VideoBlockView(
                    block = VideoBlock(
                        video_url = content.video_url,
                        thumbnail_url = content.video_thumbnail_url ?: content.image_url,
                        height = 280f,
                        corner_radius = 16f,
                        controls = true,
                        loop_video = true
                    )
                )
                // Same 24dp gap after the video.
                Spacer(Modifier.height(24.dp))
            } else {
                // Image
                content.image_url?.let { url ->
                    NetworkImage(
                        url = url,
                        modifier = Modifier
                            .size(300.dp)
                            .clip(RoundedCornerShape(16.dp)),
                        contentScale = ContentScale.Fit
                    )
                    // The image is drawn in a fixed 300dp square with ContentScale.Fit, so the
                    // whole image stays visible, letterboxed if needed, rather than cropped.
                    Spacer(Modifier.height(24.dp))
                }
            }

            // Title
            content.title?.let { title ->
                Text(
                    text = title,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    color = textColor,
                    textAlign = TextAlign.Center
                )
                // Unlike the modal, there is no spacer after the body, because the weighted spacer
                // that follows supplies the gap.
                Spacer(Modifier.height(12.dp))
            }

            // Body
            content.body?.let { body ->
                Text(
                    text = body,
                    fontSize = 16.sp,
                    color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.7f) else Color.Gray,
                    textAlign = TextAlign.Center
                )
            }

            // The second weighted spacer pushes the buttons toward the bottom, leaving only the
            // fixed 32dp spacer below them.
            Spacer(Modifier.weight(1f))

            // CTA with icon
            content.cta_text?.let { cta ->
                Button(
                    onClick = {
                        HapticEngine.triggerIfEnabled(fsView, content.haptic?.triggers?.on_button_tap, content.haptic)
                        onCTATap()
                    },
                    modifier = Modifier.fillMaxWidth().height(54.dp),
                    shape = RoundedCornerShape(fsCornerRadius.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = buttonColor)
                ) {
                    // If resolveIcon returns null, the button shows only its text, with no icon
                    // and no gap.
                    val ctaIcon = resolveIcon(content.cta_icon)
                    if (ctaIcon != null) {
                        // The 8dp spacer after the icon is added only together with the icon.
                        IconView(reference = ctaIcon, size = 18f)
                        Spacer(Modifier.width(8.dp))
                    }
                    // Primary CTA label, 16sp bold.
                    Text(cta, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }

            // Secondary CTA with icon
            content.secondary_cta_text?.let { secondary ->
                TextButton(onClick = onDismiss) {
                    // The secondary button also calls onDismiss. Its optional icon is smaller (14)
                    // with a 6dp gap.
                    val secondaryIcon = resolveIcon(content.secondary_cta_icon)
                    if (secondaryIcon != null) {
                        IconView(reference = secondaryIcon, size = 14f)
                        Spacer(Modifier.width(6.dp))
                    }
                    // The secondary text is drawn at 60% alpha, using the configured text color if
                    // set, otherwise a fixed dark fallback.
                    Text(
                        secondary,
                        color = if (textColor != Color.Unspecified) textColor.copy(alpha = 0.6f) else Color(0xFF1A1A1A).copy(alpha = 0.6f),
                        fontSize = 13.sp
                    )
                }
            }

            // Dismiss
            content.dismiss_text?.let { dismiss ->
                Spacer(Modifier.height(8.dp))
                // The dismiss text is always gray at 14sp, whatever the configured text color.
                TextButton(onClick = onDismiss) {
                    Text(dismiss, color = Color.Gray, fontSize = 14.sp)
                }
            }

            // Fixed 32dp margin at the bottom, below the weighted spacers.
            Spacer(Modifier.height(32.dp))
        }

        // Close button top right
        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(16.dp)
                .size(36.dp)
                .background(Color.LightGray.copy(alpha = 0.5f), RoundedCornerShape(50))
        ) {
            // The close button is declared after the Column, so it is drawn above the content at
            // the top end. RoundedCornerShape(50) means 50 percent, which makes the 36dp square
            // backdrop a circle.
            Icon(
                Icons.Default.Close,
                contentDescription = "Close",
                tint = Color.Gray,
                modifier = Modifier.size(16.dp)
            )
        }

        // Particle effect overlay
        if (showFsConfetti && content.particle_effect != null) {
            // The overlay is declared last in the Box, so it is drawn above both the content and
            // the close button.
            ConfettiOverlay(effect = content.particle_effect, isActive = showFsConfetti)
        }
    }
}

// --- Tooltip ---

@Composable
private fun TooltipMessageView(
    content: MessageContent,
    onCTATap: () -> Unit,
    onDismiss: () -> Unit
) {
    // Same color fallbacks as the other layouts, with a default corner radius of 12 for the
    // tooltip card.
    val textColor = content.text_color?.let { StyleEngine.parseColor(it) } ?: Color.Unspecified
    val buttonColor = content.button_color?.let { StyleEngine.parseColor(it) } ?: Color(0xFF6366F1)
    val tooltipBg = content.background_color?.let { StyleEngine.parseColor(it) } ?: Color.White
    val tooltipRadius = content.corner_radius ?: 12

    // A 30% black scrim fills the screen, and tapping it dismisses the tooltip. The tooltip itself
    // is centered on the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // The Column wraps both the card and its caret, so they are centered as one unit.
        Column(
            modifier = Modifier.clickable(enabled = false, onClick = {}),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The card is never wider than 280dp and is narrower when its content needs less.
            Card(
                modifier = Modifier.widthIn(max = 280.dp),
                shape = RoundedCornerShape(tooltipRadius.dp),
                colors = CardDefaults.cardColors(containerColor = tooltipBg),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // The coroutine scope, the visibility state set to true, and the current view are
                // all created here during composition and handed to TooltipCardContent. The
                // function it returns is then invoked with the Card's ColumnScope as its receiver.
                TooltipCardContent(content, textColor, rememberCoroutineScope(), onDismiss,
                    remember { mutableStateOf(true) }, LocalView.current, onCTATap, buttonColor)(this)
            }
            // Caret pointing down
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .rotate(45f)
                    .offset(y = (-6).dp)
                    .background(tooltipBg)
            )
        }
    }
}
