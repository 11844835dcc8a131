package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

/**
 * Wait 300 ms then flip [isProcessing] to `true` unless the hook has
 * already finished, so the spinner only shows for slow hooks.
 */
internal suspend fun runGraceTimer(
    hookFinished: AtomicBoolean,
    isProcessing: MutableState<Boolean>,
) {
    // Hooks that finish within 300 ms never show the spinner.
    delay(300L)
    // The flag is read once, after the delay.
    if (!hookFinished.get()) {
        isProcessing.value = true
    }
}
