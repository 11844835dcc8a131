package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync

/**
 * Query SUBS purchase state with `queryPurchasesAsync`.
 */
internal suspend fun querySubsPurchases(client: BillingClient) =
    client.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build(),
    )
