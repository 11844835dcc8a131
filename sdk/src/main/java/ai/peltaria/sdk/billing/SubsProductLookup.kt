package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient

/**
 * SUBS product lookup helper.
 */
internal suspend fun NativeBillingManager.querySubsProduct(
    client: BillingClient,
    productId: String,
): NativeBillingManager.ResolvedProduct? =
    queryProductDetails(client, productId, BillingClient.ProductType.SUBS)
