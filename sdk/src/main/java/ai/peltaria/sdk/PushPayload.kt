/*
 * Holds one push message; imageUrl, data and action are optional and default to null.
 */
package ai.peltaria.sdk

import ai.peltaria.sdk.generated.PeltaRiaPushAction as PushAction

data class PushPayload(
    val pushId: String,
    val title: String,
    val body: String,
    val imageUrl: String? = null,
    val data: Map<String, Any>? = null,
    val action: PushAction? = null,
)
