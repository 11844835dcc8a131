package ai.peltaria.sdk.messages

import ai.peltaria.sdk.ActiveMessagesProvider
import ai.peltaria.sdk.Log
import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.core.URLSafety
import ai.peltaria.sdk.generated.PeltaRiaInAppMessageDelegate
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentDialog
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Presents the remote config's messages when their trigger event is tracked: one at a time, on the
 * activity in front, after the delegate's veto, unless display is suppressed.
 */
class MessageManager internal constructor() {
    /**
     * Set before launch and cleared on dismiss or when no activity is in front. While it is set,
     * every other trigger is dropped, not queued.
     */
    internal val isPresenting = AtomicBoolean(false)
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal var delegate: PeltaRiaInAppMessageDelegate? = null
        private set
    @Volatile
    private var suppressed = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal fun setDelegate(delegate: PeltaRiaInAppMessageDelegate?) {
        this.delegate = delegate
    }

    internal fun suppressDisplay(suppress: Boolean) {
        suppressed = suppress
    }

    /** Presents the first message whose trigger names [event], unless one is showing already. */
    internal fun onEventTracked(event: String) {
        if (suppressed) return
        // Only the first message whose trigger matches is considered, in the provider's entry
        // order.
        val (id, config) = ActiveMessagesProvider().entries.firstOrNull { it.value.trigger_event == event } ?: return
        // Checked after the lookup, so an event with no message never takes the flag.
        // compareAndSet lets only one of two concurrent events present.
        if (!isPresenting.compareAndSet(false, true)) return
        scope.launch {
            // With no delegate, the message counts as approved.
            presentAfterVeto(id, config, event) { delegate?.shouldShowMessage(it) ?: true }
        }
    }

    /** Shows the message in a dialog over the activity in front; on the main thread. */
    internal fun presentBody(messageId: String, config: MessageConfig, triggerEvent: String?) {
        // The flag must be cleared here; otherwise no later message could ever present.
        val activity = PeltaRia.currentActivity ?: run {
            Log.debug("[Messages] $messageId not shown: no activity in front")
            isPresenting.set(false)
            return
        }
        val dialog = ComponentDialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(ComposeView(dialog.context).apply {
            setContent(messageViewContent(config, messageId, this@MessageManager, activity, dialog))
        })
        dialog.setOnDismissListener {
            isPresenting.set(false)
            delegate?.onMessageDismissed(messageId)
        }
        dialog.show()
        // A null trigger is reported as an empty string.
        delegate?.onMessageShown(messageId, triggerEvent.orEmpty())
        @Suppress("DEPRECATION")
        delegate?.onMessagePresented(messageId)
    }

    /** Opens the action's URL or deep link; an action without one, or an unsafe URL, opens nothing. */
    internal fun handleCTAAction(activity: Activity, action: CTAAction?) {
        val url = action?.url ?: return
        // A URL that sanitizing rejects is logged and never opened.
        val uri = URLSafety.sanitized(url, activity) ?: return Log.warning("[Messages] Refused to open $url")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            Log.warning("[Messages] Nothing opens $url")
        }
    }
}
