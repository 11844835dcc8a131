/*
 * Shows a paywall from remote config in a full-screen dialog, and ties one presentation's
 * purchases, restores and dismissal to the app's delegate and to analytics. present builds the
 * config from the raw map stored under the paywall id and binds a session to the Compose screen.
 * It also gives the session a close lambda that dismisses the dialog. Each session method calls
 * the delegate when one is set, then tracks an event carrying the paywall id, the placement and
 * the context's properties.
 */
package ai.peltaria.sdk.paywalls

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.billing.NativeBillingManager
import ai.peltaria.sdk.billing.PurchaseResult
import ai.peltaria.sdk.config.RemoteConfigManager
import ai.peltaria.sdk.generated.PeltaRiaPaywallDelegate
import android.app.Activity
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.compose.ui.platform.ComposeView

/** Paywalls from remote config, each shown full screen in a dialog over the given activity. */
internal class PaywallManager(private val config: RemoteConfigManager, private val billing: NativeBillingManager) {
    /** Shows the paywall [paywallId]; false when remote config holds none of that id. */
    fun present(activity: Activity, paywallId: String, context: PaywallContext?, listener: PeltaRiaPaywallDelegate?): Boolean {
        // Returns before any dialog is made when no paywall has this id.
        val paywall = config.items(KIND)[paywallId]?.let { PaywallConfig.fromMap(paywallId, it) } ?: return false
        val dialog = ComponentDialog(activity, android.R.style.Theme_Material_Light_NoActionBar)
        val session = PaywallSession(paywall, activity, context, listener, billing) { dialog.dismiss() }
        // The dialog does not close itself on back or an outside touch; closing goes through the
        // session's dismissed.
        dialog.setCancelable(false)
        dialog.setContentView(ComposeView(activity).apply { setContent { PaywallScreen(session) } })
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.show()
        // Runs after show, so the presented callback and event follow the display.
        session.presented()
        return true
    }

    companion object {
        const val KIND = "paywalls"
    }
}

/** One presentation of a paywall: its purchases and restores, with the delegate's callbacks and the events. */
internal class PaywallSession(
    val config: PaywallConfig,
    private val activity: Activity,
    private val context: PaywallContext?,
    private val listener: PeltaRiaPaywallDelegate?,
    private val billing: NativeBillingManager,
    private val close: () -> Unit,
) {
    private val id get() = config.id

    private fun track(event: String, properties: Map<String, Any?> = emptyMap()) {
        val base = mapOf("paywall_id" to id, "placement" to context?.placement)
        // Later maps win on a shared key: a context property named placement overrides the base
        // one, and event properties override both.
        PeltaRia.trackInternal(event, base + context?.properties.orEmpty() + properties)
    }

    fun presented() {
        listener?.onPaywallPresented(id)
        track("paywall_presented")
    }

    fun action(action: String) {
        listener?.onPaywallAction(id, action)
        track("paywall_action", mapOf("action" to action))
    }

    /**
     * Without a delegate every code counts as invalid.
     */
    suspend fun submitPromoCode(code: String): Boolean = listener?.onPromoCodeSubmit(id, code) ?: false

    suspend fun purchase(plan: PaywallPlan, metadata: Map<String, Any>): PurchaseResult {
        val productId = plan.product_id
        listener?.onPaywallPurchaseStarted(id, productId)
        // plan_id and product_id come last, so they override same-named metadata keys.
        track("paywall_purchase_started", metadata + mapOf("plan_id" to plan.id, "product_id" to productId))
        val result = billing.purchase(activity, productId)
        if (result is PurchaseResult.Purchased) {
            val e = result.entitlement
            listener?.onPaywallPurchaseCompleted(
                id, productId, mapOf("transaction_id" to e.transactionId, "purchase_date" to e.purchaseDate, "is_trial" to e.isTrial),
            )
            track("paywall_purchase_completed", mapOf("product_id" to productId, "is_trial" to e.isTrial))
        } else {
            // A result that is neither Purchased nor Failed is still reported as a failure, with
            // error type "unknown" and a generic message.
            val failed = result as? PurchaseResult.Failed
            val errorType = failed?.errorType ?: "unknown"
            listener?.onPaywallPurchaseFailed(id, Exception(failed?.message ?: "Purchase state unknown"), errorType, productId)
            track("paywall_purchase_failed", mapOf("product_id" to productId, "error_type" to errorType))
        }
        // The result is returned as is so the screen can choose its post-purchase overlay.
        return result
    }

    /**
     * Restores the user's purchases; true when the paywall should then close: something was
     * restored and the app did not ask to skip this auto-dismiss.
     */
    suspend fun restore(): Boolean {
        listener?.onPaywallRestoreStarted(id)
        track("paywall_restore_started")
        val restored = try {
            // Only an exception from the restore call is caught; it yields the failed callback and
            // event and returns false.
            billing.restorePurchases().map { it.productId }
        } catch (e: Exception) {
            listener?.onPaywallRestoreFailed(id, e)
            track("paywall_restore_failed", mapOf("error" to e.message))
            return false
        }
        listener?.onPaywallRestoreCompleted(id, restored)
        track("paywall_restore_completed", mapOf("product_ids" to restored))
        // An empty restore still reports completion but keeps the paywall open.
        if (restored.isEmpty()) return false
        val module = PeltaRia.paywall
        // A one-shot flag: it is cleared here, so only the next restore with results stays open.
        if (module.skipNextAutoDismissOnRestore) {
            module.skipNextAutoDismissOnRestore = false
            return false
        }
        return true
    }

    fun postPurchaseDeepLink(url: String) {
        listener?.onPostPurchaseDeepLink(id, url)
        track("paywall_post_purchase_deep_link", mapOf("url" to url))
    }

    fun postPurchaseNextStep() {
        listener?.onPostPurchaseNextStep(id)
        track("paywall_post_purchase_next_step")
    }

    fun dismissed(reason: DismissReason) {
        // The dialog is dismissed before the delegate hears of it; PURCHASED is sent as
        // "purchased".
        close()
        listener?.onPaywallDismissed(id)
        track("paywall_dismissed", mapOf("reason" to reason.name.lowercase()))
    }
}
