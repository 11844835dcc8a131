package ai.peltaria.sdk.onboarding

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

/** Transition between steps: new step slides and fades in from the right, old one slides and fades out to the left. */
internal val StepTransition: AnimatedContentTransitionScope<Int>.() -> ContentTransform = {
    slideInHorizontally(initialOffsetX = StepEnterOffset) + fadeIn() togetherWith
    slideOutHorizontally(targetOffsetX = StepExitOffset) + fadeOut()
}
