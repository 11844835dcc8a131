/*
 * Semantics lambda that makes a node an assertive live region.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

internal object BlockBasedStepViewLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Assertive interrupts ongoing speech, so screen readers announce changes immediately.
        receiver.liveRegion = LiveRegionMode.Assertive
    }
}
