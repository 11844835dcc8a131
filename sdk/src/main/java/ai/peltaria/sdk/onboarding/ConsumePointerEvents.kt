package ai.peltaria.sdk.onboarding

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Consumes every pointer event that reaches this element so that touches
 * don't fall through to the content underneath.
 */
internal suspend fun AwaitPointerEventScope.consumePointerEvents() {
    // This loop never ends on its own; it stops only when the pointer scope is cancelled.
    while (true) {
        val event = awaitPointerEvent()
        event.changes.forEach { it.consume() }
    }
}
