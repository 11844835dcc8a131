package ai.peltaria.sdk

import ai.peltaria.sdk.generated.PeltaRiaPaywallDelegate
import ai.peltaria.sdk.paywalls.PaywallContext
import ai.peltaria.sdk.paywalls.PaywallManager

import android.app.Activity

class PaywallModule {
    internal var manager: PaywallManager? = null

    /** The app's paywall delegate, passed along when presenting (set via setDelegate). */
    internal var listener: PeltaRiaPaywallDelegate? = null

    /**
     * Volatile so a write from one thread is seen by a reader on another without extra locking.
     */
    @Volatile
    var skipNextAutoDismissOnRestore: Boolean = false

    /**
     * Returns whatever PeltaRia.presentPaywall reports; the current listener is read at call time,
     * so a later setDelegate affects only later presentations.
     */
    fun present(activity: Activity, paywallId: String, context: PaywallContext? = null): Boolean {
        return PeltaRia.presentPaywall(activity, paywallId, context, listener)
    }

    /** Set or clear the app's paywall lifecycle delegate. Pass null to clear. */
    fun setDelegate(delegate: PeltaRiaPaywallDelegate?) {
        // Replaces any earlier delegate; there is only one at a time.
        listener = delegate
    }
}
