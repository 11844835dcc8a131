package ai.peltaria.sdk.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** An owned purchase that gives the user access: the product, its order and whether it began with a free trial. */
data class Entitlement(
    val productId: String,
    val isTrial: Boolean,
    val transactionId: String,
    val purchaseDate: String,
)

/** How a purchase ended; [Unknown] when the store reported the item owned but no restored purchase holds it. */
internal sealed class PurchaseResult {
    /**
     * The entitlement is the one the store or the restore reported for the product being bought.
     */
    data class Purchased(val entitlement: Entitlement) : PurchaseResult()
    data object Unknown : PurchaseResult()
    /**
     * errorType defaults to "unknown", the same kind billingErrorType gives an exception that is
     * not a BillingFailure.
     */
    data class Failed(val message: String, val errorType: String = "unknown") : PurchaseResult()
}

/** A failure that the billing client reported. */
internal class BillingFailure(val result: BillingResult) : Exception(result.debugMessage.ifEmpty { "Billing response ${result.responseCode}" })

/** The kind of a billing failure, as events and the paywall delegate name it. */
internal fun billingErrorType(e: Exception): String = when ((e as? BillingFailure)?.result?.responseCode) {
    // Null here means the exception was not a BillingFailure.
    null -> "unknown"
    BillingResponseCode.USER_CANCELED -> "user_cancelled"
    // Both the service and the billing being unavailable are reported as one kind.
    BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.BILLING_UNAVAILABLE -> "billing_unavailable"
    BillingResponseCode.ITEM_UNAVAILABLE -> "product_unavailable"
    else -> "store_error"
}

/**
 * UTC with whole seconds; Locale.US keeps the digits ASCII. For example, 0 gives
 * "1970-01-01T00:00:00Z".
 */
internal fun isoDate(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))
