/*
 * Shows the in-app message inside a dialog and routes its taps. A CTA tap records a click event
 * and posts the action to the delegate on the main handler. It then runs the CTA action against
 * the activity and closes the dialog, while a plain dismiss only closes it. The config is read
 * from its Ref holder on each access.
 */
package ai.peltaria.sdk.messages

import ai.peltaria.sdk.PeltaRia

import android.app.Activity

import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable

import kotlin.jvm.internal.Ref

/**
 * Compose content of the message dialog: renders the InAppMessageView and
 * wires its CTA and dismiss callbacks.
 */
internal class MessageComposeContent(
    private val config: Ref.ObjectRef<MessageConfig>,
    private val messageId: String,
    private val manager: MessageManager,
    private val activity: Activity,
    private val dialog: ComponentDialog
) {
    @Composable
    operator fun invoke() {
        InAppMessageView(
            config = config.element,
            onCTATap = {
                // Emit in_app_message_clicked event and notify the delegate on the main thread
                val ctaActionType = config.element.content.cta_action?.type ?: "dismiss"
                PeltaRia.trackInternal("in_app_message_clicked", mapOf(
                    "message_id" to messageId,
                    "cta_action" to ctaActionType
                ))
                val ctaData = config.element.content.cta_action?.url?.let { mapOf("url" to it) }
                manager.mainHandler.post {
                    // The delegate is read when the posted block runs, not at tap time; ctaData is
                    // null without a URL.
                    manager.delegate?.onMessageAction(messageId, ctaActionType, ctaData)
                }
                manager.handleCTAAction(activity, config.element.content.cta_action)
                dialog.dismiss()
            },
            onDismiss = { dialog.dismiss() }
        )
    }
}
