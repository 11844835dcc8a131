// Stand-in for Google Play Billing (com.android.billingclient.api, with the billing-ktx extensions):
// the members the SDK calls. Products come from the catalogue of ai.peltaria.stubs.PlayStore. It
// answers unpaid: nothing is owned and a purchase flow fails, unless a test's own call to PlayStore
// approves a purchase or gives an owned one. Listeners run later on the main thread, as the real
// ones do.
package com.android.billingclient.api

import ai.peltaria.stubs.PlayStore
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
    }

    fun startConnection(listener: BillingClientStateListener) {
        // Always OK here, and the disconnect callback never runs; Play Billing can report an
        // unavailable service.
        post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, "")) }
    }

    /**
     * Does nothing in this stub; in Play Billing it closes the connection and later calls fail.
     */
    fun endConnection() {}

    /** The flow "opens" at once; its outcome comes to the listener, as when the store's sheet closes. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val details = params.productDetailsParamsList.first().productDetails
        val (result, purchase) = PlayStore.buy(details.productId, details.productType)
        post { listener.onPurchasesUpdated(result, purchase?.let { listOf(it) }) }
        return BillingResult(BillingResponseCode.OK, "")
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(requireNotNull(listener) { "A PurchasesUpdatedListener is required" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }

    private fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class Purchase internal constructor(val products: List<String>, val orderId: String?, val purchaseToken: String, val purchaseTime: Long) {
    val purchaseState: Int = PurchaseState.PURCHASED

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class ProductDetails internal constructor(
    val productId: String,
    val productType: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class SubscriptionOfferDetails internal constructor(val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase internal constructor(val priceAmountMicros: Long)
}

class PurchasesResult internal constructor(val billingResult: BillingResult, val purchasesList: List<Purchase>)

class ProductDetailsResult internal constructor(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK, ""), PlayStore.owned(params.productType))

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(
        BillingResult(BillingClient.BillingResponseCode.OK, ""),
        params.productList.mapNotNull { PlayStore.product(it.productId, it.productType) },
    )
