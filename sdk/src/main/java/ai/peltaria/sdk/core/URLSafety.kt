package ai.peltaria.sdk.core

import android.content.Context
import android.net.Uri

internal object URLSafety {
    /** Schemes that run script, or open local files or arbitrary components. */
    private val REFUSED_SCHEMES = setOf("javascript", "vbscript", "data", "file", "intent", "about", "blob")

    /**
     * The URL to open, or null when a config's URL must not be opened: no scheme, a refused
     * scheme, a web URL with no host, or a content URL of another app's provider. Other schemes
     * (deep links, mailto:, tel:, market:) pass.
     */
    fun sanitized(raw: String, context: Context): Uri? {
        // The raw text is trimmed first, so leading spaces can't hide a refused scheme.
        val uri = Uri.parse(raw.trim())
        // Schemes are compared in lowercase, so "JavaScript:" is refused too.
        val scheme = uri.scheme?.lowercase() ?: return null
        return when (scheme) {
            in REFUSED_SCHEMES -> null
            "http", "https" -> uri.takeIf { !it.host.isNullOrEmpty() }
            // The app's own authorities: its package name or names below it.
            "content" -> uri.takeIf { "${it.authority}.".startsWith("${context.packageName}.") }
            else -> uri
        }
    }
}
