package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Restores purchases.
 *
 * Returns both subscriptions and in-app purchases in one call (parallel via async).
 */
suspend fun BillingClient.restorePurchases(): Pair<PurchasesResult, PurchasesResult> =
    coroutineScope {
        // Both queries start before either await, so they overlap; if one throws, coroutineScope
        // cancels the sibling and rethrows.
        val subsDeferred = async { querySubscriptionPurchases() }
        val inappDeferred = async { queryInAppPurchases() }
        Pair(subsDeferred.await(), inappDeferred.await())
    }
