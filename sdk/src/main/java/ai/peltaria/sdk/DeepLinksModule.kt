package ai.peltaria.sdk

import android.net.Uri

/**
 * Deep link handling module.
 */
class DeepLinksModule {

    private var listener: PeltaRiaDeepLinkDelegate? = null

    /**
     * Handle an incoming deep link URL.
     * Parses URI, notifies the delegate, and auto-tracks `deep_link_handled` event.
     */
    fun handleURL(url: String) {
        Log.info("DeepLinksModule: handling URL: $url")

        // Any exception from parsing, the delegate or tracking is caught and logged, so a bad URL
        // never crashes the caller and later steps are skipped.
        try {
            val uri = Uri.parse(url)
            val params = mutableMapOf<String, String>()
            // A key repeated in the query keeps only its first value, since getQueryParameter
            // returns the first match.
            uri.queryParameterNames?.forEach { key ->
                uri.getQueryParameter(key)?.let { params[key] = it }
            }

            // Notify delegate
            listener?.onDeepLinkReceived(url, params)

            // Auto-track deep_link_handled event
            PeltaRia.track("deep_link_handled", properties = mapOf("url" to url))
        } catch (e: Exception) {
            Log.error("DeepLinksModule: failed to handle URL: ${e.message}")
        }
    }

    /**
     * Register a listener for deep link events.
     */
    fun setDelegate(delegate: PeltaRiaDeepLinkDelegate?) {
        // Passing null removes the current listener; only one listener is held at a time.
        listener = delegate
    }
}
