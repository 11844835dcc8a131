package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the error message region as an assertive live region.
 */
internal object AssertiveLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Assertive lets accessibility services interrupt current speech to announce the error.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.liveRegion = LiveRegionMode.Assertive
    }
}
