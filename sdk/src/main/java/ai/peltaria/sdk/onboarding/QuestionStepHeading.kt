package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.heading

internal object QuestionStepHeading : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    /**
     * Flags this element as a heading so screen readers can navigate to it.
     */
    override fun invoke(p1: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        p1.heading()
    }
}
