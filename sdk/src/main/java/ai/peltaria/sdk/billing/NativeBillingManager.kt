/*
 * Buys products through Play Billing and keeps a cached list of the user's owned products,
 * reporting both to the app's delegate and as SDK events. The constructor connects the client: a
 * failed setup only tells the delegate billing is unavailable, while a successful one adds a
 * foreground observer and reconciles entitlements. A purchase parks a deferred in waiting,
 * launches the store flow and suspends until onPurchasesUpdated, or a launch failure routed
 * through it, calls resumePurchase; pendingProductId and pendingTrial carry the purchase's context
 * to that callback. close cancels the scope, ends the connection and removes the observer.
 */
package ai.peltaria.sdk.billing

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaBillingDelegate
import ai.peltaria.sdk.TransactionInfo
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Purchases and entitlements through Play Billing. One purchase runs at a time: it waits until the
 * store's answer reaches [resumePurchase]. The entitlements (owned, purchased products) are
 * re-read after a purchase and whenever the app comes to the foreground; the delegate hears of
 * each change.
 */
internal class NativeBillingManager(context: Context, private val delegate: () -> PeltaRiaBillingDelegate?) {
    /** A product found in the store under one type; a subscription is bought through its first offer. */
    class ResolvedProduct(val details: ProductDetails, val productType: String) {
        /**
         * Null when the details carry no subscription offers, so the billing flow is then built
         * without an offer token.
         */
        val offer get() = details.subscriptionOfferDetails?.firstOrNull()
        /**
         * True only when the offer's first pricing phase costs 0 micros; with no offer the
         * comparison is null == 0L, so false.
         */
        val isTrial get() = offer?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros == 0L
    }

    /**
     * The SupervisorJob keeps one failed child from cancelling the others, and each launch here
     * also wraps its work in runCatching.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val client: BillingClient = BillingClient.newBuilder(context).setListener(::onPurchasesUpdated).build()
    /**
     * Non-null exactly while a purchase is waiting for the store's answer; purchase refuses to
     * start another while it is set.
     */
    private var waiting: CompletableDeferred<PurchaseResult>? = null
    /**
     * Set from the resolved product before the flow launches and read when the store reports the
     * purchase.
     */
    private var pendingTrial = false

    /**
     * Set for the length of one purchase; onPurchasesUpdated ignores any update that arrives while
     * it is null.
     */
    @Volatile
    var pendingProductId: String? = null
        private set

    @Volatile
    private var entitlements: List<Entitlement> = emptyList()

    private val foreground = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            // The process lifecycle's onStart is the app coming to the foreground; any failure of
            // the reconcile is swallowed.
            scope.launch { runCatching { reconcileForegroundState() } }
        }
    }

    init {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingResponseCode.OK) {
                    delegate()?.onBillingUnavailable()
                } else if (scope.isActive) {
                    ProcessLifecycleOwner.get().lifecycle.addObserver(foreground)
                    scope.launch { runCatching { reconcileSubscriptionState() } }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** Buys [productId]: a subscription of that id when there is one, else a one-time product. */
    suspend fun purchase(activity: Activity, productId: String): PurchaseResult {
        // Returns at once and leaves the running purchase's waiting and pendingProductId
        // untouched.
        if (waiting != null) return PurchaseResult.Failed("Another purchase is in progress")
        val parked = CompletableDeferred<PurchaseResult>().also { waiting = it }
        pendingProductId = productId
        val product = resolveProduct(client, productId)
        if (product == null) {
            val message = "No product $productId in the store"
            trackPurchaseFailed("product_not_found", message, productId, "product_unavailable")
            // The deferred is completed before the await below, so that await returns at once.
            resumePurchase(PurchaseResult.Failed(message, "product_unavailable"))
        } else {
            pendingTrial = product.isTrial
            val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.details)
            product.offer?.let { params.setOfferToken(it.offerToken) }
            val flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
            val launched = client.launchBillingFlow(activity, flow)
            // A failed launch goes through the same path as a store answer with no purchases, so
            // it ends in the failure branch, or the already-owned branch, rather than leaving the
            // call parked.
            if (launched.responseCode != BillingResponseCode.OK) onPurchasesUpdated(launched, null)
        }
        val result = parked.await()
        if (result is PurchaseResult.Purchased) {
            delegate()?.onPurchaseCompleted(productId, TransactionInfo(result.entitlement.transactionId, productId, result.entitlement.purchaseDate))
        } else {
            // A result that is neither Purchased nor Failed, such as Unknown, is reported as
            // "Purchase state unknown".
            delegate()?.onPurchaseFailed(productId, Exception((result as? PurchaseResult.Failed)?.message ?: "Purchase state unknown"))
        }
        return result
    }

    fun resumePurchase(result: PurchaseResult) {
        // Both fields are cleared before completing, so the next purchase can start as soon as
        // this one resumes. With nothing waiting, the call only clears them.
        val parked = waiting
        waiting = null
        pendingProductId = null
        parked?.complete(result)
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        val productId = pendingProductId ?: return
        // Only a purchase of the pending product in the PURCHASED state counts. For example, an OK
        // response whose purchase is still pending leaves this null, falls to the else branch and
        // fails with type "store_error".
        val purchase = purchases?.firstOrNull { productId in it.products && it.purchaseState == Purchase.PurchaseState.PURCHASED }
        when {
            result.responseCode == BillingResponseCode.OK && purchase != null -> {
                val entitlement = entitlementOf(purchase, pendingTrial)
                trackPurchaseCompleted(productId = productId, isTrial = entitlement.isTrial, packageId = productId, isRestored = false)
                resumePurchase(PurchaseResult.Purchased(entitlement))
                // Runs after the caller resumes, refreshing the cached entitlements without
                // delaying the result.
                scope.launch { runCatching { reconcileSubscriptionState() } }
            }
            // This branch does not call resumePurchase itself.
            result.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED ->
                scope.launch { RestorePurchasesAndResume(this@NativeBillingManager, result).run() }
            else -> {
                val error = BillingFailure(result)
                // For example, a cancel by the user gives error_code "billing_response_1" and
                // error type "user_cancelled".
                trackPurchaseFailed("billing_response_${result.responseCode}", error.message, productId, billingErrorType(error))
                resumePurchase(PurchaseResult.Failed(error.message.orEmpty(), billingErrorType(error)))
            }
        }
    }

    suspend fun queryProductDetails(client: BillingClient, productId: String, productType: String): ResolvedProduct? {
        val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build()
        val result = client.queryProductDetails(QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build())
        // Only the first details entry is used; a null or empty list gives null.
        return result.productDetailsList?.firstOrNull()?.let { ResolvedProduct(it, productType) }
    }

    /** The user's owned purchases of both types, as entitlements; the delegate hears which products came back. */
    suspend fun restorePurchases(): List<Entitlement> {
        // A non-OK query result for either type makes entitlementsOf throw, so neither the cache
        // nor the delegate is updated.
        val (subs, inapp) = client.restorePurchases()
        return entitlementsOf(subs, inapp).also {
            updateEntitlements(it)
            delegate()?.onRestoreCompleted(it.map(Entitlement::productId))
        }
    }

    suspend fun reconcileSubscriptionState() {
        // Fails the same way on a non-OK query; the launches in this class swallow that failure
        // through runCatching.
        val (subs, inapp) = client.refreshEntitlementCache()
        updateEntitlements(entitlementsOf(subs, inapp))
    }

    fun trackPurchaseCompleted(productId: String, isTrial: Boolean, packageId: String, isRestored: Boolean) {
        PeltaRia.trackInternal(
            "purchase_completed",
            mapOf("product_id" to productId, "is_trial" to isTrial, "package_id" to packageId, "is_restored" to isRestored),
        )
    }

    fun trackPurchaseFailed(errorCode: String, errorMessage: String?, productId: String?, errorType: String = "unknown") {
        PeltaRia.trackInternal(
            "purchase_failed",
            mapOf("error_code" to errorCode, "error_message" to errorMessage, "product_id" to productId, "error_type" to errorType),
        )
    }

    fun close() {
        scope.cancel()
        client.endConnection()
        // Posted to the main looper, which the process lifecycle's observers are changed on.
        Handler(Looper.getMainLooper()).post { ProcessLifecycleOwner.get().lifecycle.removeObserver(foreground) }
    }

    private suspend fun entitlementsOf(subs: PurchasesResult, inapp: PurchasesResult): List<Entitlement> =
        subs.owned().map { entitlementOf(it, querySubsProduct(client, it.products.first())?.isTrial == true) } +
            inapp.owned().map { entitlementOf(it, isTrial = false) }

    /** Purchased (not pending) purchases; a failed query fails the caller. */
    private fun PurchasesResult.owned(): List<Purchase> {
        // Throwing here, rather than treating the failure as owning nothing, keeps a failed query
        // from clearing the user's entitlements.
        if (billingResult.responseCode != BillingResponseCode.OK) throw BillingFailure(billingResult)
        return purchasesList.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
    }

    private fun entitlementOf(purchase: Purchase, isTrial: Boolean) =
        Entitlement(purchase.products.first(), isTrial, purchase.orderId ?: purchase.purchaseToken, isoDate(purchase.purchaseTime))

    private fun updateEntitlements(current: List<Entitlement>) {
        // An unchanged list does not call onEntitlementsChanged, so repeated foreground reconciles
        // stay silent.
        if (current == entitlements) return
        entitlements = current
        delegate()?.onEntitlementsChanged(current)
    }
}
