/*
 * Acts as the function called when a flow ends. It logs a completion or abandonment event, tells
 * the screen manager, and then passes the result to the optional caller callback.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.PeltaRia

internal class FlowResultHandler(
    private val flowId: String,
    private val config: FlowConfig,
    private val manager: ScreenManager,
    private val callback: ((FlowResult) -> Unit)?,
) : (FlowResult) -> Unit {

    override fun invoke(result: FlowResult) {
        val props = mapOf<String, Any?>(
            "flow_id" to flowId,
            "flow_name" to config.name,
            "screens_viewed" to result.screensViewed,
            "duration_ms" to result.durationMs,
        )
        // Only the event name depends on completed. Both events carry the same four properties.
        if (result.completed) {
            PeltaRia.track("flow_completed", props)
        } else {
            PeltaRia.track("flow_abandoned", props)
        }
        // The manager is notified before the caller's callback runs.
        manager.fireOnFlowCompleted(flowId, result)
        callback?.invoke(result)
    }
}
