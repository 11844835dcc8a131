package ai.peltaria.sdk.events

/**
 * Hook for scheduling a background upload of queued events.
 */
fun interface BackgroundUploadScheduler {
    /**
     * Implementations decide whether scheduling is needed; callers may invoke this repeatedly.
     */
    fun scheduleIfNeeded()
}
