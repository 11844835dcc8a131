package ai.peltaria.sdk.screens

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.core.PresentationCoordinator

/**
 * Actual screen-show dispatch, deferred so it can run only after the presentation
 * -coordinator gate resolves.
 */
internal class ShowScreenAction(
    private val trackProps: Map<String, Any>,
    private val screenManager: ScreenManager,
    private val screenId: String,
    private val callback: ((ScreenResult) -> Unit)?,
    private val capturedConfig: ScreenConfig,
    private val startTime: Long,
) : () -> Unit {
    /**
     * Runs at most once per show; every path must end in onDismissed or the presentation queue
     * stays blocked.
     */
    override fun invoke() {
        // Track presentation
        PeltaRia.track("screen_presented", trackProps)
        screenManager.fireOnScreenPresented(screenId)

        // Launch ScreenHostActivity to render the screen with its sections.
        // Requires the application context to be set.
        val appCtx = PeltaRia.applicationContext
        if (appCtx != null) {
            ScreenHostActivity.launch(
                context = appCtx,
                screenId = screenId,
                config = capturedConfig,
            ) { dismissResult ->
                val realDurationMs = dismissResult.durationMs

                PeltaRia.track("screen_dismissed", mapOf(
                    "screen_id" to screenId,
                    "screen_name" to capturedConfig.name,
                    "duration_ms" to realDurationMs,
                ))
                // The copy reuses the same duration, so the tracked event and the listener report
                // one value.
                val result = dismissResult.copy(durationMs = realDurationMs)
                screenManager.fireOnScreenDismissed(screenId, result)
                callback?.invoke(result)
                // Resume the presentation queue — the screen has just dismissed.
                PresentationCoordinator.shared.onDismissed()
            }
        } else {
            // No application context available — cannot launch Activity.
            val durationMs = (System.currentTimeMillis() - startTime).toInt()

            // Duration is wall-clock milliseconds cast to Int; e.g. startTime 1000 and now 1250
            // give 250.
            PeltaRia.track("screen_dismissed", mapOf(
                "screen_id" to screenId,
                "screen_name" to capturedConfig.name,
                "duration_ms" to durationMs,
                "error" to "no_application_context",
            ))
            // Reports the screen as dismissed at once, with duration measured from startTime, so
            // listeners still see a presented/dismissed pair.
            val result = ScreenResult(screenId, true, durationMs = durationMs)
            screenManager.fireOnScreenDismissed(
                screenId,
                result,
            )
            callback?.invoke(result)
            // Resume the presentation queue — the screen could not be shown.
            PresentationCoordinator.shared.onDismissed()
        }
    }
}
