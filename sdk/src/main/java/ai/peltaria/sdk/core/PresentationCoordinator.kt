package ai.peltaria.sdk.core

/**
 * Lets one presentation of the SDK be up at a time: a presentation asked for while another is up
 * waits, in order, until [onDismissed] tells that the one in front has gone.
 */
internal class PresentationCoordinator {
    private val waiting = ArrayDeque<() -> Unit>()
    private var presenting = false

    fun present(show: () -> Unit) {
        synchronized(this) {
            // The queued show runs later, from onDismissed, in the order it was asked for.
            if (presenting) return waiting.addLast(show)
            presenting = true
        }
        // Runs outside the lock, so a slow show doesn't block other callers.
        show()
    }

    fun onDismissed() {
        // presenting stays true when handing over to the next show, and turns false only when the
        // queue is empty.
        val next = synchronized(this) { waiting.removeFirstOrNull().also { presenting = it != null } }
        next?.invoke()
    }

    companion object {
        val shared = PresentationCoordinator()
    }
}

/** The trigger rules that a screen variant may carry; nothing presents a screen by trigger yet, so it holds no rule. */
internal class UnifiedTriggerRules {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun fromMap(data: Map<String, Any?>): UnifiedTriggerRules = UnifiedTriggerRules()
    }
}
