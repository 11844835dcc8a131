/*
 * A disposable-effect result that, on dispose, sets the shared boolean state to false, marking the
 * star background inactive.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Disposable effect result for star-background lifecycle.
 */
class StarBackgroundDisposable(
    private val isActiveState: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        isActiveState.value = false
    }
}
