package ai.peltaria.sdk.screens

import ai.peltaria.sdk.Log
import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.core.PresentationCoordinator
import ai.peltaria.sdk.generated.PeltaRiaScreenDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Shows the screens and flows of the remote config (`screens`, `flows`): each screen passes the
 * navigation interceptor and waits for the presentation in front, then [ScreenHostActivity] shows it.
 * The app hears of screens and flows through its [PeltaRiaScreenDelegate], which may also veto actions.
 */
class ScreenManager internal constructor() {
    /**
     * Main.immediate runs a launch inline when already on the main thread. SupervisorJob keeps one
     * failed show from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @Volatile
    private var delegate: PeltaRiaScreenDelegate? = null
    /**
     * Only one flow is tracked. Starting another replaces it, and the older run hears of no
     * further dismissals.
     */
    private var flow: FlowRun? = null

    /** When set, it gets the screens' section actions in place of their built-in handling. */
    @Volatile
    var onAction: ((SectionAction) -> Unit)? = null

    /** Sets or (with null) clears the app's screen delegate. */
    fun setDelegate(delegate: PeltaRiaScreenDelegate?) {
        this.delegate = delegate
    }

    /**
     * Shows screen [screenId], as its experiment's variant changes it, once no other presentation
     * is up. False when the config holds no such screen. [callback] hears the screen's result when
     * it is dismissed.
     */
    @JvmOverloads
    fun showScreen(screenId: String, callback: ((ScreenResult) -> Unit)? = null): Boolean {
        // With no experiment, no variant, or no override for the variant, the screen is shown as
        // configured.
        val config = screenConfig(screenId)?.let { screen ->
            screen.experimentId?.let { PeltaRia.experiments.getVariant(it) }?.let { screen.variants[it] }?.let(screen::applying) ?: screen
        } ?: return false.also { Log.warning("[Screens] No screen $screenId in the config") }
        val props = mapOf("screen_id" to screenId, "screen_name" to config.name)
        scope.launch {
            if (allowNavigation(screenId) != InterceptionResult.Allow) return@launch
            PresentationCoordinator.shared.present(
                ShowScreenAction(props, this@ScreenManager, screenId, callback, config, System.currentTimeMillis()),
            )
        }
        // True means the screen was found and queued, not that it was shown; the interceptor may
        // still stop it.
        return true
    }

    /**
     * Shows the screens of flow [flowId] one after the other: a "next" action goes on to the next
     * screen, any other end of a screen abandons the flow. False when the config holds no such flow.
     */
    @JvmOverloads
    fun showFlow(flowId: String, callback: ((FlowResult) -> Unit)? = null): Boolean {
        val config = PeltaRia.remoteConfigManager?.items(FLOWS)?.get(flowId)?.let { FlowConfig.fromMap(flowId, it) }
            ?.takeIf { it.screens.isNotEmpty() }
            ?: return false.also { Log.warning("[Screens] No flow $flowId in the config") }
        FlowRun(config, FlowResultHandler(flowId, config, this, callback)).also { flow = it }.show()
        return true
    }

    internal fun fireOnScreenPresented(screenId: String) {
        PeltaRia.lastScreenName = screenConfig(screenId)?.name ?: screenId
        delegate?.onScreenPresented(screenId)
    }

    internal fun fireOnScreenDismissed(screenId: String, result: ScreenResult) {
        delegate?.onScreenDismissed(
            screenId,
            mapOf("screen_id" to result.screenId, "dismissed" to result.dismissed, "duration_ms" to result.durationMs),
        )
        // Every dismissal reaches the flow, which ignores ids other than its current screen.
        flow?.onScreenDismissed(screenId, result)
    }

    internal fun fireOnFlowCompleted(flowId: String, result: FlowResult) {
        delegate?.onFlowCompleted(
            flowId,
            mapOf("completed" to result.completed, "screens_viewed" to result.screensViewed, "duration_ms" to result.durationMs),
        )
    }

    /** The delegate's veto of a section action; with no delegate every action runs. */
    internal fun allowsAction(screenId: String, action: Map<String, Any?>): Boolean =
        delegate?.onScreenAction(screenId, action) ?: true

    private fun screenConfig(screenId: String): ScreenConfig? =
        PeltaRia.remoteConfigManager?.items(SCREENS)?.get(screenId)?.let { ScreenConfig.fromMap(screenId, it) }

    private inner class FlowRun(val config: FlowConfig, val onResult: (FlowResult) -> Unit) {
        private val startTime = System.currentTimeMillis()
        private var viewed = 0

        fun show() {
            // A false here means the flow's screen id is missing from the config, so the flow ends
            // uncompleted.
            if (!showScreen(config.screens[viewed])) end(completed = false)
        }

        fun onScreenDismissed(screenId: String, result: ScreenResult) {
            // Counted before the branch, so a dismissed screen still counts as viewed. For
            // example, closing the second of three screens gives screensViewed 2.
            if (screenId != config.screens[viewed]) return
            viewed++
            when {
                result.dismissed -> end(completed = false)
                viewed < config.screens.size -> show()
                else -> end(completed = true)
            }
        }

        private fun end(completed: Boolean) {
            // Cleared only while this run is still current, so an older run ending never clears a
            // newer one.
            if (flow === this) flow = null
            onResult(FlowResult(completed, viewed, (System.currentTimeMillis() - startTime).toInt()))
        }
    }

    companion object {
        internal const val SCREENS = "screens"
        internal const val FLOWS = "flows"

        @JvmStatic
        val shared = ScreenManager()
    }
}
