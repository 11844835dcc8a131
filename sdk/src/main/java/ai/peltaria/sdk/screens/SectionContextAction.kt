/*
 * Runs one section action when invoked as a no-argument function. If an onAction handler is
 * present, the action goes to it and the method returns at once. Otherwise the when branch does
 * the built-in work: dismissing, showing screens or paywalls, starting intents, tracking or
 * haptics. After that it sends a screen_action event. That event's action_type comes from the raw
 * payload's "type" entry, not from the typed action, and falls back to "unknown" when the entry is
 * missing.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.core.HapticEngine
import ai.peltaria.sdk.core.HapticType
import ai.peltaria.sdk.core.URLSafety
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

/**
 * Build the section context callback for a given action type.
 * Consumers that register onAction handle the action themselves.
 */
internal class SectionContextAction(
    private val onAction: ((SectionAction) -> Unit)?,
    private val action: SectionAction,
    private val onDismiss: () -> Unit,
    private val activityContext: Context,
    private val config: ScreenConfig,
    private val payload: Map<String, Any?>,
    private val currentView: View,
) : () -> Unit {

    override fun invoke(): Unit {
        // The early return skips both the built-in handling and the screen_action event. Neither
        // happens when a handler is registered.
        if (onAction != null) {
            onAction.invoke(action)
            return
        }
        when (action) {
            is SectionAction.Next, is SectionAction.Back, is SectionAction.Dismiss -> onDismiss.invoke()
            is SectionAction.Navigate -> {
                // Navigate dismisses the current screen before asking the shared manager for the
                // target. ShowScreen below opens a screen without dismissing.
                onDismiss.invoke()
                ScreenManager.shared.showScreen(action.screenId)
            }
            is SectionAction.OpenURL -> openUri(activityContext, action.url)
            is SectionAction.OpenWebview -> openUri(activityContext, action.url)
            is SectionAction.DeepLink -> openUri(activityContext, action.url)
            is SectionAction.OpenAppSettings -> {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
                    // Any failure, such as no matching settings activity, is swallowed.
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activityContext.packageName, null),
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activityContext.startActivity(intent)
                } catch (_: Throwable) {}
            }
            is SectionAction.Share -> {
                try {
                    // The chooser with a null title shows the system share sheet. NEW_TASK goes on
                    // the chooser intent, because that is the one actually launched.
                    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain" }
                    intent.putExtra(Intent.EXTRA_TEXT, action.text)
                    activityContext.startActivity(
                        Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                } catch (_: Throwable) {}
            }
            is SectionAction.ShowScreen -> ScreenManager.shared.showScreen(action.id)
            is SectionAction.ShowPaywall -> action.id?.let { PeltaRia.showPaywall(it) }
            is SectionAction.ShowSurvey -> action.id?.let { PeltaRia.showSurvey(it) }
            is SectionAction.SubmitForm -> PeltaRia.track(
                "screen_response_submitted",
                mapOf("screen_id" to config.id, "field_count" to action.data.size),
            )
            is SectionAction.Track -> PeltaRia.track(action.event, action.properties)
            is SectionAction.Haptic -> {
                // When fromString yields null, no haptic is triggered.
                HapticType.fromString(action.type)?.let {
                    HapticEngine.trigger(currentView, it)
                }
            }
            // Custom actions — tracked as screen_action event below
            is SectionAction.Custom -> { /* no-op */ }
        }
        // Track the action event (via public PeltaRia.track)
        PeltaRia.track(
            "screen_action",
            mapOf(
                "screen_id" to config.id,
                "action_type" to (payload["type"]?.toString() ?: "unknown"),
            ),
        )
    }

    /**
     * OpenURL, OpenWebview and DeepLink all come here, so all three launch the same ACTION_VIEW
     * intent.
     */
    private fun openUri(activityContext: Context, raw: String) {
        // When sanitized returns null, the method returns silently, so rejected strings open
        // nothing and raise no error.
        val uri = URLSafety.sanitized(raw, activityContext) ?: return
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activityContext.startActivity(intent)
        } catch (_: Throwable) {}
    }
}
