package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the error message region as an assertive live region.
 */
internal object AssertiveLiveRegion : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    /**
     * Assertive lets accessibility services interrupt current speech to announce the error.
     */
    override fun invoke(p1: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        p1.liveRegion = androidx.compose.ui.semantics.LiveRegionMode.Assertive
    }
}
