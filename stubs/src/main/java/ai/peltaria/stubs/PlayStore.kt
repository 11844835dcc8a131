package ai.peltaria.stubs

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the Play Store behind the Play Billing stand-in (`com.android.billingclient.api`).
 *
 * The catalogue is the JSON file named by the system property `stubs.billing.catalogue`: products by
 * type and id, e.g. `{"subs": {"pro_monthly": {"price_micros": 4990000, "free_trial": true}},
 * "inapp": {"lifetime": {"price_micros": 49990000}}}`; it is read anew on each query. The store is
 * unpaid: nothing is owned and a purchase flow fails with ERROR, unless a test's own call to
 * [approvePurchase] lets the next purchase of a product through, or [own] gives an owned purchase
 * (a purchase flow for it then answers ITEM_ALREADY_OWNED).
 */
object PlayStore {
    const val CATALOGUE_PROPERTY = "stubs.billing.catalogue"
    private val owned = CopyOnWriteArrayList<Pair<String, Purchase>>()
    private val approved = CopyOnWriteArrayList<String>()
    private val orders = AtomicInteger()

    fun approvePurchase(productId: String) {
        approved += productId
    }

    fun own(productId: String, productType: String = ProductType.SUBS) {
        owned += productType to newPurchase(productId)
    }

    fun reset() {
        owned.clear()
        approved.clear()
    }

    internal fun owned(productType: String): List<Purchase> = owned.filter { it.first == productType }.map { it.second }

    internal fun product(productId: String, productType: String): ProductDetails? {
        val file = System.getProperty(CATALOGUE_PROPERTY)?.let(::File) ?: return null
        val entry = JSONObject(file.readText()).optJSONObject(productType)?.optJSONObject(productId) ?: return null
        val price = entry.optLong("price_micros")
        val offers = if (productType != ProductType.SUBS) null else {
            val phases = listOfNotNull(ProductDetails.PricingPhase(0).takeIf { entry.optBoolean("free_trial") }, ProductDetails.PricingPhase(price))
            listOf(ProductDetails.SubscriptionOfferDetails("$productId-offer", ProductDetails.PricingPhases(phases)))
        }
        return ProductDetails(productId, productType, offers)
    }

    internal fun buy(productId: String, productType: String): Pair<BillingResult, Purchase?> = when {
        owned.any { productId in it.second.products } ->
            BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned") to null
        approved.remove(productId) -> {
            val purchase = newPurchase(productId)
            owned += productType to purchase
            BillingResult(BillingResponseCode.OK, "") to purchase
        }
        else -> BillingResult(BillingResponseCode.ERROR, "No payment can be made in the Play Billing stand-in") to null
    }

    private fun newPurchase(productId: String): Purchase {
        val n = orders.incrementAndGet()
        return Purchase(listOf(productId), "GPA.0000-$n", "token-$n", System.currentTimeMillis())
    }
}
