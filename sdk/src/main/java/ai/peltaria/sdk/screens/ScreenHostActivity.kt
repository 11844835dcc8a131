/*
 * Shows one remote-config screen in its own activity and reports back how it ended. The
 * companion's launch stores the screen, its config and callback in a static map under a random
 * token, and passes only the token in the intent. onCreate finds the entry again by that token,
 * and finish removes it, so each launch's onDismiss runs at most once. Screen lays out the visible
 * sections, and Section wraps each one in its style, accessibility label and entrance animation.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.core.NetworkImage
import ai.peltaria.sdk.core.StyleEngine
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows one screen full screen: its sections in order (the CTA footers held at the bottom), each
 * with its style, visibility condition and entrance animation. A section's action passes the
 * delegate's veto, then runs through [SectionContextAction].
 */
class ScreenHostActivity : ComponentActivity() {
    /**
     * One pending presentation, held in the static map from the launch call until finish removes
     * it.
     */
    private class Launch(val screenId: String, val config: ScreenConfig, val onDismiss: (ScreenResult) -> Unit) {
        /**
         * Taken when launch is called, before the activity exists, so the reported duration
         * includes the activity's start-up.
         */
        val startTime = SystemClock.elapsedRealtime()
    }

    private var token: String? = null
    /**
     * Starts as true, so any finish not reached through close counts as dismissed, such as the
     * system back or onCreate's own early finish.
     */
    private var dismissed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        token = intent.getStringExtra(EXTRA_TOKEN)
        // With no token, or no entry under it (for example after the process was recreated and the
        // static map is empty), the activity finishes before any content is set.
        val launch = token?.let { launches[it] } ?: return finish()
        setContent { Screen(launch.screenId, launch.config) }
    }

    /** Reports the screen's end once, with its real duration; back and the close button count as dismissed. */
    override fun finish() {
        // Removing the entry before calling onDismiss means a second finish call finds nothing and
        // reports nothing.
        token?.let { launches.remove(it) }?.let {
            it.onDismiss(ScreenResult(it.screenId, dismissed, durationMs = (SystemClock.elapsedRealtime() - it.startTime).toInt()))
        }
        super.finish()
    }

    private fun close(dismissed: Boolean) {
        // Must be set before finish, because finish reads this flag when it builds the result.
        this.dismissed = dismissed
        finish()
    }

    @Composable
    private fun Screen(screenId: String, config: ScreenConfig) {
        val view = LocalView.current
        val scope = rememberCoroutineScope()
        // Keyed on config, so the action handler is rebuilt only when the screen's config changes,
        // not on every recomposition.
        val context = remember(config) {
            SectionContext { payload ->
                val action = SectionAction.fromMap(payload)
                val run = SectionContextAction(
                    ScreenManager.shared.onAction, action, { close(dismissed = action != SectionAction.Next) }, this, config, payload, view,
                )
                // Runs in the composition's scope, so pending checks of the delegate's veto are
                // cancelled when the screen leaves composition.
                scope.launch { performIfAllowed({ id, map -> ScreenManager.shared.allowsAction(id, map) }, screenId, payload, run) }
            }
        }
        // A section with no condition is shown, since null != false. Conditions are checked again
        // on each recomposition. cta_footer sections are kept out of the scrolling column.
        val (footers, body) = config.sections.filter { it.visibilityCondition?.isMet() != false }.partition { it.type == "cta_footer" }
        Box(Modifier.fillMaxSize().background(color(config.background?.color) ?: Color.White)) {
            config.background?.imageUrl?.let { NetworkImage(it, Modifier.matchParentSize(), ContentScale.Crop) }
            Column(Modifier.fillMaxSize().systemBarsPadding()) {
                // weight(1f) gives the scrolling body all the height the footers leave, which
                // keeps the footers at the bottom.
                Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
                    body.forEach { Section(it, context) }
                }
                footers.forEach { Section(it, context) }
            }
            if (config.dismiss.enabled) {
                // Any position other than "top_left", including none, puts the button at the top
                // end.
                val corner = if (config.dismiss.position == "top_left") Alignment.TopStart else Alignment.TopEnd
                IconButton(onClick = { close(dismissed = true) }, modifier = Modifier.align(corner).systemBarsPadding()) {
                    Icon(Icons.Filled.Close, contentDescription = "Close")
                }
            }
        }
    }

    @Composable
    private fun Section(section: ScreenSection, context: SectionContext) {
        // A section type missing from SECTION_CONTENT draws nothing, with no placeholder.
        val content = SECTION_CONTENT[section.type] ?: return
        var modifier = Modifier.fillMaxWidth()
        section.style?.let { style ->
            modifier = modifier.clip(RoundedCornerShape((style.cornerRadius ?: 0f).dp))
            color(style.backgroundColor)?.let { modifier = modifier.background(it) }
            modifier = modifier.padding((style.padding ?: 0f).dp)
        }
        // Merging descendants makes a screen reader treat the section as one node that reads this
        // label.
        section.a11y?.label?.let { label -> modifier = modifier.semantics(mergeDescendants = true) { contentDescription = label } }
        val enter = section.entranceAnimation?.let(::enterTransition)
        if (enter == null) {
            Box(modifier) { content(section, context) }
        } else {
            // Starts hidden with its target set to shown, so the animation plays once on first
            // composition. remember stops it from replaying on recomposition.
            val shown = remember { MutableTransitionState(false).apply { targetState = true } }
            AnimatedVisibility(shown, modifier, enter = enter) { content(section, context) }
        }
    }

    companion object {
        private const val EXTRA_TOKEN = "peltaria_screen"
        private val launches = ConcurrentHashMap<String, Launch>()

        private val SECTION_CONTENT = mapOf(
            "hero" to HeroSectionContent,
            "image" to ImageSectionContent,
            "cta_footer" to CTAFooterSectionContent,
            "content_blocks" to ContentBlocksSectionContent,
            "divider" to DividerSectionContent,
            "spacer" to SpacerSectionContent,
            "lottie" to LottieSectionContent,
            "rive" to RiveSectionContent,
            "video" to VideoSectionContent,
        )

        /** Starts the activity for the screen; [onDismiss] hears how and when it ended. */
        internal fun launch(context: Context, screenId: String, config: ScreenConfig, onDismiss: (ScreenResult) -> Unit) {
            val token = UUID.randomUUID().toString()
            launches[token] = Launch(screenId, config, onDismiss)
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity, such as the
            // application context.
            context.startActivity(
                Intent(context, ScreenHostActivity::class.java).putExtra(EXTRA_TOKEN, token).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }

        private fun color(hex: String?): Color? = StyleEngine.colorOrNull(hex)

        /** "fade", "slide_up", "slide_down" or "scale"; a spring when a damping is set, else a tween. */
        private fun enterTransition(animation: EntranceAnimationConfig): EnterTransition? {
            val easing = when (animation.easing) {
                "linear" -> LinearEasing
                "ease_in" -> FastOutLinearInEasing
                "ease_out" -> LinearOutSlowInEasing
                else -> FastOutSlowInEasing
            }
            // A spring ignores the duration, delay and easing. A tween defaults to 300 ms with no
            // delay. Each call makes a new spec, typed for the transition that uses it.
            fun <T> spec(): FiniteAnimationSpec<T> = animation.springDamping?.let { spring<T>(dampingRatio = it.toFloat()) }
                ?: tween(animation.durationMs ?: 300, animation.delayMs ?: 0, easing)
            return when (animation.type) {
                "fade" -> fadeIn(spec())
                "slide_up" -> slideInVertically(spec()) { it / 4 } + fadeIn(spec())
                "slide_down" -> slideInVertically(spec()) { -it / 4 } + fadeIn(spec())
                "scale" -> scaleIn(spec(), initialScale = 0.9f) + fadeIn(spec())
                else -> null
            }
        }
    }
}
