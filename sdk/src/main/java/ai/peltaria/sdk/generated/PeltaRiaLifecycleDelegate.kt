package ai.peltaria.sdk.generated

/**
 * Delegate for runtime lifecycle signals (SDK runtime locked / unlocked).
 */
interface PeltaRiaLifecycleDelegate {
    /**
     * Both arguments are plain strings; lockedAt is not parsed here.
     */
    fun onSdkRuntimeLocked(reason: String, lockedAt: String) {}
    fun onSdkRuntimeUnlocked() {}
}
