package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Marks the control as held until the press is released or cancelled.
internal suspend fun PressGestureScope.pressHoldConfirmGesture(
    offset: Offset,
    everHeld: MutableState<Boolean>,
    holding: MutableState<Boolean>,
) {
    // everHeld stays true after release, recording that a hold ever happened.
    everHeld.value = true
    holding.value = true
    tryAwaitRelease()
    // Runs whether the press is released or cancelled, so holding never stays stuck on.
    holding.value = false
}
