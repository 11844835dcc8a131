/*
 * Slide transition for AnimatedContent keyed by an Int step index: new content slides in from the
 * right while old content slides out to the left, both over the same 250 ms ease.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

internal object OnboardingFlowHostContentTransform :
    (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Int>): ContentTransform =
        slideInHorizontally(
            animationSpec = tween(250, easing = FastOutSlowInEasing),
            initialOffsetX = OnboardingFlowHostSlideInOffset,
        ) togetherWith
            /**
             * Both halves share one timing curve so they stay in step; with width 1080, entry
             * starts at +1080 and exit ends at -1080.
             */
            slideOutHorizontally(
                animationSpec = tween(250, easing = FastOutSlowInEasing),
                targetOffsetX = OnboardingFlowHostSlideOutOffset,
            )
}
