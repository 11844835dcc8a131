package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.heading

internal object ValuePropStepHeading : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    /**
     * Flags this element as a heading for accessibility navigation.
     */
    override fun invoke(p1: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        p1.heading()
    }
}
