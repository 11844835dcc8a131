package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the success message region as a polite live region.
 */
internal object PoliteLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Polite waits for current speech to finish before announcing the success message.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.liveRegion = LiveRegionMode.Polite
    }
}
