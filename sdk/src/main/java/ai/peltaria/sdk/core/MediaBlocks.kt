/*
 * Holds the config data for Lottie, Rive and video blocks, and the Compose views for Rive and
 * video. RiveBlockView only draws a labeled grey placeholder. VideoBlockView builds one ExoPlayer
 * per video URL, renders it into a TextureView, and lays the thumbnail over it until the player
 * reports its first rendered frame. With controls on, a tap flips a local playing flag. That flag
 * drives both the player and a play icon shown while paused.
 */
package ai.peltaria.sdk.core

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** A Lottie animation block; drawn by [LottieBlockView] as a placeholder. */
internal data class LottieBlock(
    val lottie_url: String?,
    val loop: Boolean = true,
    val autoplay: Boolean = true,
    val height: Float,
    val width: Float? = null,
    val alignment: String? = null,
)

/** A Rive animation block; no Rive renderer is in the build, so [RiveBlockView] is a placeholder. */
internal data class RiveBlock(
    val rive_url: String,
    val height: Float,
)

/**
 * height and corner_radius are read as dp. loop_video repeats the single media item, and controls
 * turns on tap-to-pause.
 */
internal data class VideoBlock(
    val video_url: String,
    val thumbnail_url: String?,
    val height: Float,
    val corner_radius: Float,
    val controls: Boolean,
    val loop_video: Boolean,
)

/** Rive animation placeholder: a grey box naming the animation's file. */
@Composable
internal fun RiveBlockView(block: RiveBlock) {
    /**
     * The block's height in dp, with a fixed 12 dp corner.
     */
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(block.height.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFE5E7EB)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Rive Animation", color = Color(0xFF374151), fontSize = 12.sp)
        // Shows only the last path segment; for example, "a/b/intro.riv" shows "intro.riv". A URL
        // with no "/" shows whole.
        Text(block.rive_url.substringAfterLast("/"), color = Color(0xFF374151), fontSize = 9.sp, maxLines = 1)
    }
}

/**
 * Plays the block's video as soon as it is shown, its thumbnail covering the space until the first
 * frame. With controls, a tap pauses and resumes.
 */
@Composable
internal fun VideoBlockView(block: VideoBlock) {
    val context = LocalContext.current
    // Keyed on the URL alone, so a new URL builds a new player and resets the state below.
    val player = remember(block.video_url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(block.video_url))
            repeatMode = if (block.loop_video) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            // Starts playback as soon as prepare() has buffered enough, matching the initial
            // playing = true.
            playWhenReady = true
            prepare()
        }
    }
    // Keyed on the player, so it is tied to this player's lifetime.
    DisposableEffect(player) { ExoPlayerDisposable(player) }
    // Reset for each player, so a new video shows its thumbnail again.
    var firstFrameShown by remember(player) { mutableStateOf(false) }
    var playing by remember(player) { mutableStateOf(true) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // Called by the player. Setting state here recomposes the Box and removes the
            // thumbnail.
            override fun onRenderedFirstFrame() {
                firstFrameShown = true
            }
        }
        player.addListener(listener)
        // Detaches the listener when the view leaves or the player changes, so an old player can't
        // set this state.
        onDispose { player.removeListener(listener) }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(block.height.dp)
            .clip(RoundedCornerShape(block.corner_radius.dp))
            .background(Color.Black)
            .then(
                if (block.controls) {
                    Modifier.clickable {
                        // One flag feeds both the player and the play icon, keeping them in step.
                        playing = !playing
                        player.playWhenReady = playing
                    }
                } else {
                    // Without controls, taps do nothing.
                    Modifier
                }
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The factory attaches the new TextureView to the player as its video output.
        AndroidView(factory = { TextureView(it).also(player::setVideoTextureView) }, modifier = Modifier.matchParentSize())
        if (!firstFrameShown) {
            // The thumbnail is cropped to fill the box. With no thumbnail, the black background
            // shows until the first frame.
            block.thumbnail_url?.let { NetworkImage(it, Modifier.matchParentSize(), ContentScale.Crop) }
        }
        // The icon appears only when controls are on and a tap has paused playback.
        if (block.controls && !playing) {
            Icon(Icons.Filled.PlayArrow, contentDescription = "Play", tint = Color.White, modifier = Modifier.size(48.dp))
        }
    }
}
