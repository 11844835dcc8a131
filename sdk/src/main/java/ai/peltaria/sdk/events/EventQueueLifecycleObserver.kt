package ai.peltaria.sdk.events

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Forwards app stop and start to the event queue. */
class EventQueueLifecycleObserver(
    private val queue: EventQueue
) : DefaultLifecycleObserver {

    /**
     * onStop and onStart fire when the owner becomes hidden or visible again.
     */
    override fun onStop(owner: LifecycleOwner) {
        queue.onAppBackground()
    }

    override fun onStart(owner: LifecycleOwner) {
        queue.onAppForeground()
    }
}
