package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the success message region as a polite live region.
 */
internal object PoliteLiveRegion : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    /**
     * Polite waits for current speech to finish before announcing the success message.
     */
    override fun invoke(p1: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        p1.liveRegion = androidx.compose.ui.semantics.LiveRegionMode.Polite
    }
}
