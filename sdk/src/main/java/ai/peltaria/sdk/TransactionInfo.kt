/*
 * Describes one purchase transaction; environment defaults to production when not given.
 */
package ai.peltaria.sdk

data class TransactionInfo(
    val transactionId: String,
    val productId: String,
    val purchaseDate: String,
    val environment: String = "production",
)
