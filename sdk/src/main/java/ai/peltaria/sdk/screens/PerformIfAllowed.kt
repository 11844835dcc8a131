package ai.peltaria.sdk.screens

import kotlinx.coroutines.CancellationException

// Runs a navigation action only once the screen's async veto resolves true.
// On veto the action is skipped. A veto handler that throws counts as allow,
// so a broken handler never blocks the user on the screen.
internal suspend fun performIfAllowed(
    asyncVeto: suspend (String, Map<String, Any>) -> Boolean,
    screenId: String,
    action: Map<String, Any>,
    perform: () -> Unit,
) {
    val allow = try {
        // Any throwable from the veto is swallowed here and treated as allow; cancellation
        // (the screen left while the veto ran) ends the action instead.
        asyncVeto(screenId, action)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        true
    }
    if (allow) perform()
}
