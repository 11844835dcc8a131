package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Resolve a productId that may be SUBS or INAPP; the SUBS match wins.
 */
internal suspend fun NativeBillingManager.resolveProduct(
    client: BillingClient,
    productId: String,
): NativeBillingManager.ResolvedProduct? = coroutineScope {
    // Both queries start before either is awaited, so the lookups run concurrently; a failure in
    // one cancels the other within coroutineScope.
    val subsDeferred = async { querySubsProduct(client, productId) }
    val inappDeferred = async { queryInappProduct(client, productId) }
    val subs = subsDeferred.await()
    val inapp = inappDeferred.await()
    // SUBS wins even when INAPP also matched.
    subs ?: inapp
}
