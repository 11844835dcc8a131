package ai.peltaria.sdk.core

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Releases the ExoPlayer when the video block's effect is disposed.
 */
internal class ExoPlayerDisposable(private val exoPlayer: ExoPlayer) :
    DisposableEffectResult {
    /**
     * Frees the player's resources when the effect leaves composition; the player is unusable
     * afterwards.
     */
    override fun dispose() {
        exoPlayer.release()
    }
}
