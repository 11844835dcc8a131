/*
 * Unit-tests the rendering helpers: colour parsing and the brand accent fallback, template filling
 * from the identified user, URL sanitising, haptic triggers and dark-theme token merging. The
 * tests that change PeltaRia globals reset them in finally blocks.
 */
package ai.peltaria.sdk.core

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.PeltaRiaOptions
import ai.peltaria.stubs.BackendServer
import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RenderingHelpersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun configColorsParseWithAndWithoutAlphaAndTheBrandAccentFallsBack() {
        // Six hex digits get full alpha; eight digits are read with alpha first, and surrounding
        // spaces and lowercase digits are accepted.
        assertEquals(Color(0xFF6366F1), StyleEngine.parseColor("#6366F1"))
        assertEquals(Color(0x806366F1), StyleEngine.parseColor(" #806366f1 "))
        // Empty, wrong-length, non-hex and named colours all parse to Color.Unspecified.
        listOf("", "#12345", "#GG0000", "red", "#6366F1FF00").forEach {
            assertEquals(it, Color.Unspecified, StyleEngine.parseColor(it))
        }
        try {
            PeltaRia.brandAccentHex = "#10B981"
            assertEquals(Color(0xFF10B981), PeltaRia.brandAccentColor())
            // An unparsable accent falls back to the same value as the colour in the first
            // assertion.
            PeltaRia.brandAccentHex = "teal"
            assertEquals(Color(0xFF6366F1), PeltaRia.brandAccentColor())
        } finally {
            PeltaRia.brandAccentHex = null
        }
    }

    @Test
    fun textsAreFilledFromTheIdentifiedUser() {
        val backend = BackendServer()
        try {
            // A batch size of 100 and a long flushInterval keep events from being sent during the
            // test.
            PeltaRia.initialize(context, "key", PeltaRiaOptions(batchSize = 100, flushInterval = 3600), backend.baseUrl)
            PeltaRia.identify("user-7", mapOf("first_name" to "Ada", "address" to mapOf("city" to "Oslo")))
            // Unknown paths such as user.nickname and plan.name become empty, spaces inside the
            // braces are allowed, and dotted paths reach into nested maps.
            val text = TemplateEngine.interpolate(
                "Hi {{user.first_name}} ({{ user.id }}) from {{user.address.city}}{{user.nickname}}{{plan.name}}!",
                TemplateEngine.buildContext(),
            )
            assertEquals("Hi Ada (user-7) from Oslo!", text)
            // Single braces are not a placeholder and stay as written.
            assertEquals("{anon}", TemplateEngine.interpolate("{anon}", TemplateEngine.buildContext()))
            // The anonymous id fills in as a 36-character string.
            assertEquals(36, TemplateEngine.interpolate("{{user.anonymous_id}}", TemplateEngine.buildContext()).length)
        } finally {
            PeltaRia.stop()
            backend.stop()
        }
    }

    @Test
    fun onlySafeUrlsAreOpened() {
        // Accepted inputs cover web, custom-scheme, mailto, tel and content URIs under
        // ai.peltaria.sdk.files; each result equals the trimmed input.
        listOf(
            "https://example.com/offer", " http://example.com ", "myapp://screen/2", "mailto:a@b.example",
            "tel:+123", "content://ai.peltaria.sdk.files/a.pdf",
        ).forEach { assertEquals(it, it.trim(), URLSafety.sanitized(it, context)?.toString()) }
        // Rejected inputs cover script, file, data and intent schemes, https with no host, a
        // string with no scheme, empty input, and content URIs of other authorities, including one
        // that only shares the prefix.
        listOf(
            "JavaScript:alert(1)", "file:///data/data/app/secret", "data:text/html,<b>x</b>", "intent://x#Intent;end",
            "https:///nohost", "example.com/offer", "", "content://com.other.app/a.pdf", "content://ai.peltaria.sdkx/a",
        ).forEach { assertNull(it, URLSafety.sanitized(it, context)) }
    }

    @Test
    fun hapticsPlayTheNamedTypeOnlyWhenEnabled() {
        // Names are trimmed and matched without regard to case; "none" and null give no type.
        assertEquals(HapticType.SELECTION, HapticType.fromString(" Selection"))
        assertNull(HapticType.fromString("none"))
        assertNull(HapticType.fromString(null))

        // Returns the last haptic constant the view performed; the value for nothing played is
        // taken from a call with no type and no config.
        fun played(type: String?, config: HapticConfig?): Int {
            val view = View(context)
            HapticEngine.triggerIfEnabled(view, type, config)
            return shadowOf(view).lastHapticFeedbackPerformed()
        }
        val enabled = HapticConfig.fromMap(mapOf("enabled" to true, "triggers" to mapOf("on_button_tap" to "heavy")))
        // A heavy on_button_tap trigger plays LONG_PRESS.
        assertEquals(HapticFeedbackConstants.LONG_PRESS, played(enabled.triggers?.on_button_tap, enabled))
        val nothing = played(null, null)
        // enabled must be a Boolean: the string "yes" leaves haptics off.
        assertEquals(nothing, played("heavy", HapticConfig.fromMap(mapOf("enabled" to "yes"))))
        assertEquals(nothing, played("heavy", null))
        // An unknown type plays nothing, even when haptics are enabled.
        assertEquals(nothing, played("bogus", enabled))
    }

    /**
     * Minimal SparseMergeable: each null field takes the base's value.
     */
    private data class Tokens(val accent: String?, val text: String?) : SparseMergeable {
        override fun mergedOnto(base: SparseMergeable): SparseMergeable =
            (base as Tokens).let { Tokens(accent ?: it.accent, text ?: it.text) }
    }

    @Test
    fun darkThemeTokensMergeOntoTheLightOnes() {
        val light = Tokens("#000000", "#111111")
        val themed = ThemeSet(light, dark = Tokens("#FFFFFF", null))
        assertEquals(light, themed.resolve(isDark = false))
        // In dark mode the dark tokens are laid over the light ones, so the accent comes from dark
        // and the text, null in dark, comes from light.
        assertEquals(Tokens("#FFFFFF", "#111111"), themed.resolve(isDark = true))
        // With no dark set, dark mode gives the light value.
        assertEquals(light, ThemeSet(light).resolve(isDark = true))
        // Plain strings work too: in dark mode the dark value is returned as is.
        assertEquals("dark", ThemeSet("light", "dark").resolve(isDark = true))
    }
}
