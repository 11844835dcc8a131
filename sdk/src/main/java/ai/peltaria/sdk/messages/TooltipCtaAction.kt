/*
 * Wraps a CTA callback as a function object that requests haptic feedback before running the
 * callback.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.core.HapticEngine
import android.view.View

/**
 * Handles CTA tap with haptic feedback.
 */
internal class TooltipCtaAction(
    private val currentView: View?,
    private val content: MessageContent,
    private val onCTATap: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Any missing link in the haptic chain passes null on, and HapticEngine decides what that
        // means.
        HapticEngine.triggerIfEnabled(
            currentView,
            content.haptic?.triggers?.on_button_tap,
            content.haptic
        )
        // The callback runs only after the haptic request returns.
        onCTATap()
    }
}
