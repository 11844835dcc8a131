package ai.peltaria.sdk.onboarding

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Sets the content description of the error dismiss button.
 */
internal class ErrorDismissDescription(
    val errorDismissCd: String,
) : (SemanticsPropertyReceiver) -> Unit {
    /**
     * The button gets its accessible label from errorDismissCd, not from any visible text.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = errorDismissCd
    }
}
