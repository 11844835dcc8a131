/*
 * Builds the Compose content for a message dialog. A CTA tap logs a click, posts the delegate
 * callback to the main handler, runs the action and dismisses the dialog. A dismiss logs a
 * dismissal and closes the dialog.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.PeltaRia

import android.app.Activity

import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable

/**
 * Returns a lambda, so the callbacks run only when the view fires them; a missing action is
 * reported as "dismiss".
 */
fun MessageManager.messageViewContent(
    config: MessageConfig,
    messageId: String,
    manager: MessageManager,
    activity: Activity,
    dialog: ComponentDialog,
): @Composable () -> Unit = {
    InAppMessageView(
        config = config,
        onCTATap = {
            // Track CTA tap
            val ctaAction = config.content.cta_action
            val ctaActionType = ctaAction?.type ?: "dismiss"
            PeltaRia.trackInternal("in_app_message_clicked", mapOf(
                "message_id" to messageId,
                "cta_action" to ctaActionType
            ))

            // Notify delegate on the main thread
            val ctaData = ctaAction?.url?.let { mapOf("url" to it) }
            manager.mainHandler.post {
                // The delegate is read when the post runs, and ctaData is null without an action
                // URL.
                manager.delegate?.onMessageAction(messageId, ctaActionType, ctaData)
            }

            manager.handleCTAAction(activity, config.content.cta_action)
            dialog.dismiss()
        },
        onDismiss = {
            // Track dismissal
            PeltaRia.trackInternal("in_app_message_dismissed", mapOf(
                "message_id" to messageId
            ))
            dialog.dismiss()
        },
    )
}
