/*
 * Defines the particle-effect config and two overlay effects: falling confetti and a blurred,
 * dimmed window backdrop. ConfettiOverlay builds a random set of pieces once per effect, drives
 * one Animatable from 0 to 1 over CONFETTI_MS, and on each frame places every piece as a fraction
 * of the canvas size times that progress. applyBlurBackdrop asks the window for a blur behind it
 * through setBlurBehind while it is composed, and clears the blur when it leaves. Its dim is
 * stronger whenever setBlurBehind reports that no blur was applied.
 */
package ai.peltaria.sdk.core

import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/** A particle burst over a message or flow; `trigger` says when it plays ("on_appear"). */
data class ParticleEffect(
    val trigger: String? = null,
    val particle_count: Int? = null,
    val colors: List<String>? = null,
) {
    companion object {
        /**
         * Missing or mistyped fields become null. A count of any numeric type is truncated to Int,
         * and non-string colors are dropped.
         */
        fun fromMap(data: Map<String, Any?>): ParticleEffect = ParticleEffect(
            trigger = data["trigger"] as? String,
            particle_count = (data["particle_count"] as? Number)?.toInt(),
            colors = (data["colors"] as? List<*>)?.filterIsInstance<String>(),
        )
    }
}

/**
 * Fallback palette, used when the effect gives no color that parses.
 */
private val CONFETTI_COLORS = listOf(Color(0xFF6366F1), Color(0xFFF59E0B), Color(0xFF10B981), Color(0xFFEF4444), Color(0xFF3B82F6))
private const val CONFETTI_MS = 2500

/**
 * Positions are fractions of the canvas. x and startY are where the piece starts, fall and drift
 * are how far it moves over the whole run, and turns is the number of full rotations.
 */
private class Confetto(val x: Float, val startY: Float, val fall: Float, val drift: Float, val turns: Float, val color: Color)

/** Confetti falling once across the whole overlay while [isActive]; touches pass through. */
@Composable
internal fun ConfettiOverlay(effect: ParticleEffect, isActive: Boolean) {
    /**
     * Returning before the remember calls drops the pieces and the progress, so turning the
     * overlay on again starts a fresh burst.
     */
    if (!isActive) return
    /**
     * Keyed on the effect, so recompositions keep the same random pieces.
     */
    val confetti = remember(effect) {
        // Colors that fail to parse are filtered out. If none remain, or none were given, the
        // fallback palette is used.
        val colors = effect.colors.orEmpty().map { StyleEngine.parseColor(it) }.filter { it.isSpecified }.ifEmpty { CONFETTI_COLORS }
        List(effect.particle_count ?: 80) {
            // startY lies within 0.3 of a height above the top, fall is 0.9 to 1.5 heights, drift
            // is ±0.15 of the width, and turns is up to 4.
            Confetto(
                x = Random.nextFloat(), startY = -Random.nextFloat() * 0.3f, fall = 0.9f + Random.nextFloat() * 0.6f,
                drift = (Random.nextFloat() - 0.5f) * 0.3f, turns = Random.nextFloat() * 4f, color = colors.random(),
            )
        }
    }
    val progress = remember(effect) { Animatable(0f) }
    /**
     * Runs once per effect with linear easing. It does not repeat.
     */
    LaunchedEffect(effect) { progress.animateTo(1f, tween(CONFETTI_MS, easing = LinearEasing)) }
    Canvas(Modifier.fillMaxSize()) {
        val t = progress.value
        // Once the run ends nothing is drawn, so the canvas stays empty while it remains composed.
        if (t >= 1f) return@Canvas
        val piece = Size(8.dp.toPx(), 5.dp.toPx())
        confetti.forEach { c ->
            val center = Offset((c.x + c.drift * t) * size.width, (c.startY + c.fall * t) * size.height)
            // Spins each piece about its own center, up to turns×360° at the end.
            rotate(c.turns * 360f * t, center) {
                drawRect(c.color, center - Offset(piece.width / 2, piece.height / 2), piece)
            }
        }
    }
}

/**
 * A backdrop that blurs what lies behind the window by [blurBackdrop] dp (Android 12+, where the
 * device allows it) and dims it by [dimOpacity]. Without the blur, it is dimmed like the usual
 * scrim so that the message still stands apart.
 */
internal fun Modifier.applyBlurBackdrop(blurBackdrop: Double, dimOpacity: Float): Modifier = composed {
    val view = LocalView.current
    val radius = with(LocalDensity.current) { blurBackdrop.dp.roundToPx() }
    // Starts false, so the first frame uses the stronger dim until the blur is confirmed.
    var blurred by remember { mutableStateOf(false) }
    // Keyed on the view and the radius, so a changed radius is applied again.
    DisposableEffect(view, radius) {
        blurred = setBlurBehind(view, radius)
        // A radius of 0 clears the blur flag from the window.
        onDispose { setBlurBehind(view, 0) }
    }
    // For example, a dimOpacity of 0.3 stays 0.3 with blur, but rises to max(0.3, 0.5) = 0.5
    // without it.
    background(Color.Black.copy(alpha = if (blurred) dimOpacity else maxOf(dimOpacity, 0.5f)))
}

private fun setBlurBehind(view: View, radius: Int): Boolean {
    // Cross-window blur exists only from Android 12 (API 31).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
    val windowManager = view.context.getSystemService(WindowManager::class.java) ?: return false
    val params = view.rootView.layoutParams as? WindowManager.LayoutParams
    // Needs window layout params on the root view, an attached view, and cross-window blur enabled
    // on the device.
    if (params == null || !view.isAttachedToWindow || !windowManager.isCrossWindowBlurEnabled) return false
    // A positive radius sets FLAG_BLUR_BEHIND; zero removes it.
    params.flags = if (radius > 0) params.flags or WindowManager.LayoutParams.FLAG_BLUR_BEHIND
    else params.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
    params.blurBehindRadius = radius
    windowManager.updateViewLayout(view.rootView, params)
    // True only after the window layout was updated, which lets the backdrop use the plain
    // dimOpacity.
    return true
}
