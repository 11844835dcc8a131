/*
 * Semantics block that flags its element as a heading, the same as the question step's block.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object ValuePropStepHeading : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.heading()
    }
}
