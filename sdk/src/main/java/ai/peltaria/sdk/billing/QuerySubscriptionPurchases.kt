/*
 * Same query as the in-app version, but for SUBS products; the two are run in parallel and paired
 * as (subscriptions, in-app).
 */
package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

internal suspend fun BillingClient.querySubscriptionPurchases(): PurchasesResult {
    val params = QueryPurchasesParams.newBuilder()
        .setProductType(ProductType.SUBS)
        .build()
    // A failed query still returns a result, with the error in its billing result.
    return queryPurchasesAsync(params)
}
