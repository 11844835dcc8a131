package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient

/**
 * INAPP product lookup helper.
 */
internal suspend fun NativeBillingManager.queryInappProduct(
    client: BillingClient,
    productId: String,
): NativeBillingManager.ResolvedProduct? =
    queryProductDetails(client, productId, BillingClient.ProductType.INAPP)
