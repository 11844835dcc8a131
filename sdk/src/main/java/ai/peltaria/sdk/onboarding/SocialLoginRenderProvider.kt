/*
 * Renders one social-login provider as a full-width Compose button by combining the provider's own
 * overrides, block-level settings and built-in defaults. invoke first resolves the label and
 * passes it through the optional localizer, then works out colors, corner radius, border width and
 * icon styling, each taking the provider's field before any fallback. The constructor's
 * buttonStyle picks outlined, minimal or filled rendering. Every branch hands the same resolved
 * values to a matching label-content object, which is invoked at once with the button's RowScope.
 * The click handler is remembered, so it is rebuilt only when provider or onAction changes.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.core.StyleEngine
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Renderer for one provider in a SocialLogin block.
 */
internal class SocialLoginRenderProvider(
    private val loc: ((String, String) -> String)?,
    private val block: ContentBlock,
    private val buttonStyle: String,
    private val onAction: (String) -> Unit,
    private val buttonHeight: Dp,
) {
    @Composable
    operator fun invoke(index: Int, provider: SocialProvider) {
        // An explicit provider label always wins; otherwise known types get fixed text and any
        // other type has its first character capitalized, e.g. type "twitter" gives "Continue with
        // Twitter".
        val label = provider.label ?: when (provider.type) {
            "apple" -> "Continue with Apple"
            "google" -> "Continue with Google"
            "github" -> "Continue with GitHub"
            "facebook" -> "Continue with Facebook"
            "email" -> "Continue with Email"
            else -> "Continue with ${provider.type.replaceFirstChar { it.uppercase() }}"
        }
        // The localization key joins the block id and the provider's position, e.g. block id "b1"
        // and index 2 give "block.b1.provider.2", with label as the fallback; without a localizer
        // the plain label is shown.
        val displayLabel = loc?.invoke("block.${block.id}.provider.$index", label) ?: label

        // Default background, text and border per type; the named brands use fixed colors with a
        // border matching the background and white text.
        val (defaultBg, defaultText, defaultBorder) = when (provider.type) {
            "apple" -> Triple(Color(0xFF000000), Color.White, Color(0xFF000000))
            "google" -> Triple(Color(0xFF4285F4), Color.White, Color(0xFF4285F4))
            "github" -> Triple(Color(0xFF24292F), Color.White, Color(0xFF24292F))
            "facebook" -> Triple(Color(0xFF1877F2), Color.White, Color(0xFF1877F2))
            "email" -> {
                // Email's accent falls back in order: block accent color, block background, brand
                // accent hex, then a hard-coded hex.
                val accentHex = block.accent_color ?: block.bg_color ?: PeltaRia.brandAccentHex ?: "#6366F1"
                val accent = StyleEngine.parseColor(accentHex)
                Triple(accent, Color.White, accent)
            }
            else -> Triple(PeltaRia.brandAccentColor(), Color.White, PeltaRia.brandAccentColor())
        }

        // Each provider hex string overrides only its own color; missing ones keep the type
        // default.
        val bgColor = provider.bg_color?.let { StyleEngine.parseColor(it) } ?: defaultBg
        // Outlined and minimal buttons draw no filled background, so without an explicit text
        // color they take the theme's onSurface rather than the default white.
        val textColor = provider.text_color?.let { StyleEngine.parseColor(it) } ?: when (buttonStyle) {
            "outlined", "minimal" -> MaterialTheme.colorScheme.onSurface
            else -> defaultText
        }
        val borderColor = provider.border_color?.let { StyleEngine.parseColor(it) } ?: defaultBorder
        // The corner radius comes from the provider, then the block (converted to Float), then 12;
        // e.g. no provider value and a block value of 8 give 8dp corners.
        val cornerRadius = provider.corner_radius ?: block.button_corner_radius?.toFloat() ?: 12f
        val buttonShape = RoundedCornerShape(cornerRadius.dp)
        // Only the outlined branch reads this width, in its BorderStroke, where it defaults to
        // 1.5; borderColor is likewise used only there.
        val borderWidthDp = provider.border_width ?: if (buttonStyle == "outlined") 1.5f else 0f

        // A text glyph stands in for the icon; email and unknown types get an empty string.
        val providerIcon = when (provider.type) {
            "apple" -> "🍎"
            "google" -> "G"
            "github" -> "⬤"
            "facebook" -> "f"
            "email" -> ""
            else -> ""
        }

        // Monochrome icon styles force a white or black tint; null lets the type-based icon color
        // apply.
        val monoTint = when (provider.icon_style) {
            "monochrome_light" -> Color.White
            "monochrome_dark" -> Color.Black
            else -> null
        }
        val defaultIconFontSize = if (provider.type == "facebook") 20.sp else 18.sp
        val defaultIconFontWeight = when (provider.type) {
            "google" -> FontWeight.Bold
            "facebook" -> FontWeight.Bold
            else -> FontWeight.Normal
        }
        // Facebook's glyph keeps its brand blue unless a monochrome tint is set; other types
        // follow the resolved text color.
        val defaultIconColor = monoTint ?: when (provider.type) {
            "facebook" -> Color(0xFF1877F2)
            else -> textColor
        }
        // Click handler is cached per provider and action callback.
        val onClick = remember(provider, onAction) {
            SocialClickAction(provider, onAction)
        }

        // Any buttonStyle other than outlined or minimal falls through to the filled Button, the
        // only branch that uses bgColor.
        when (buttonStyle) {
            "outlined" -> OutlinedButton(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth().height(buttonHeight),
                shape = buttonShape,
                border = BorderStroke(width = borderWidthDp.dp, color = borderColor),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = textColor),
            ) {
                OutlinedProviderLabelContent(
                    providerIcon = providerIcon,
                    providerIconColor = defaultIconColor,
                    providerIconFontSize = defaultIconFontSize,
                    providerIconFontWeight = defaultIconFontWeight,
                    displayLabel = displayLabel,
                    textColor = textColor,
                )(this)
            }
            "minimal" -> TextButton(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth().height(buttonHeight),
                shape = buttonShape,
                colors = ButtonDefaults.textButtonColors(contentColor = textColor),
            ) {
                MinimalProviderLabelContent(
                    providerIcon = providerIcon,
                    providerIconColor = defaultIconColor,
                    providerIconFontSize = defaultIconFontSize,
                    providerIconFontWeight = defaultIconFontWeight,
                    displayLabel = displayLabel,
                    textColor = textColor,
                )(this)
            }
            else -> Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth().height(buttonHeight),
                shape = buttonShape,
                colors = ButtonDefaults.buttonColors(containerColor = bgColor, contentColor = textColor),
                // Flat buttons.
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                    focusedElevation = 0.dp,
                    hoveredElevation = 0.dp,
                ),
            ) {
                FilledProviderLabelContent(
                    providerIcon = providerIcon,
                    providerIconColor = defaultIconColor,
                    providerIconFontSize = defaultIconFontSize,
                    providerIconFontWeight = defaultIconFontWeight,
                    displayLabel = displayLabel,
                    textColor = textColor,
                )(this)
            }
        }
    }
}
