package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Refreshes the entitlement cache by querying subscriptions and in-app
 * purchases in parallel.
 */
suspend fun BillingClient.refreshEntitlementCache(): Pair<PurchasesResult, PurchasesResult> =
    coroutineScope {
        // Both queries start before either is awaited, so they run concurrently; a failure in one
        // cancels the other through coroutineScope.
        val subsDeferred = async { querySubscriptionPurchases() }
        val inappDeferred = async { queryInAppPurchases() }
        Pair(subsDeferred.await(), inappDeferred.await())
    }
