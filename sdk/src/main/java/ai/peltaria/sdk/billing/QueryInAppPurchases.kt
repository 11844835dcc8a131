/*
 * Suspends until Play Billing returns the one-time (INAPP) purchases it holds; restorePurchases
 * and refreshEntitlementCache run it alongside the subscription query.
 */
package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

internal suspend fun BillingClient.queryInAppPurchases(): PurchasesResult {
    val params = QueryPurchasesParams.newBuilder()
        .setProductType(ProductType.INAPP)
        .build()
    // The billing KTX extension suspends instead of taking a listener, so callers need a
    // coroutine.
    return queryPurchasesAsync(params)
}
