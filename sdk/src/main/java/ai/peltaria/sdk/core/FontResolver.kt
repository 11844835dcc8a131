package ai.peltaria.sdk.core

import ai.peltaria.sdk.PeltaRia
import android.graphics.Typeface
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import java.util.concurrent.ConcurrentHashMap

/**
 * The cache is shared by the whole process.
 */
internal object FontResolver {
    private val resolved = ConcurrentHashMap<String, FontFamily>()

    /**
     * A config's font family name: a generic family, a font of the app (`res/font`) or of the
     * system by that name, else the default family. No name gives null, so the text keeps its
     * style's font. Fonts are never downloaded.
     */
    fun resolve(name: String?): FontFamily? {
        // " Serif " and "serif" share one entry; a blank name gives null.
        val key = name?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
        // Every result is cached per key, including the default family.
        return resolved.getOrPut(key) {
            when (key) {
                "serif" -> FontFamily.Serif
                "sans-serif" -> FontFamily.SansSerif
                "monospace" -> FontFamily.Monospace
                "cursive" -> FontFamily.Cursive
                else -> appFont(key) ?: systemFont(key) ?: FontFamily.Default
            }
        }
    }

    private fun appFont(key: String): FontFamily? {
        // Without an application context, app fonts are skipped.
        val context = PeltaRia.applicationContext ?: return null
        // Resource names hold only lowercase letters, digits and underscores, so "open sans" looks
        // up "open_sans". An id of 0 means no such font.
        val id = context.resources.getIdentifier(key.replace(Regex("[^a-z0-9]"), "_"), "font", context.packageName)
        return if (id != 0) FontFamily(Font(id)) else null
    }

    // An unknown family name gives the system's default typeface itself.
    private fun systemFont(key: String): FontFamily? =
        Typeface.create(key, Typeface.NORMAL).takeIf { it != Typeface.DEFAULT }?.let { FontFamily(it) }
}
