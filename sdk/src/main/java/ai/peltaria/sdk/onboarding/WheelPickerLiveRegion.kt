/*
 * Applies semantics that mark a node as a polite live region whose content description is the
 * display text, so screen readers announce changes without interrupting.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion

private class WheelPickerLiveRegion(private val display: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(node: SemanticsPropertyReceiver) {
        node.liveRegion = LiveRegionMode.Polite
        node.contentDescription = display
    }
}
