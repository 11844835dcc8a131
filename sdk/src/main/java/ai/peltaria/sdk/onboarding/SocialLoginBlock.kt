package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

@Suppress("UNCHECKED_CAST")
private fun parseProviders(list: Any?): List<SocialProvider> = (list as? List<*>).orEmpty().mapNotNull { it as? Map<String, Any?> }.mapNotNull { p ->
    val s = { key: String -> p[key] as? String }
    val f = { key: String -> (p[key] as? Number)?.toFloat() }
    SocialProvider(
        type = s("type") ?: return@mapNotNull null, label = s("label"), enabled = p["enabled"] as? Boolean ?: true,
        bg_color = s("bg_color"), text_color = s("text_color"), border_color = s("border_color"), border_width = f("border_width"),
        corner_radius = f("corner_radius"), icon_style = s("icon_style"),
    )
}

/**
 * A button per enabled provider of `providers` in the block's `button_style` (filled, outlined or
 * minimal). A tap reports the provider through [onAction] as (block id, "social_login", type), an
 * email provider first as "email_login"; signing in is the app's part.
 */
@Composable
internal fun SocialLoginBlock(block: ContentBlock, onAction: (String, String, String?) -> Unit) {
    val config = block.field_config.orEmpty()
    val providers = remember(block) { parseProviders(config["providers"]).filter { it.enabled } }
    val report = remember(block, onAction) {
        { action: String -> onAction(block.id, action.substringBefore(':'), action.substringAfter(':')) }
    }
    val render = SocialLoginRenderProvider(
        null, block, config["button_style"] as? String ?: "filled", report, ((config["button_height"] as? Number)?.toInt() ?: 52).dp,
    )
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        providers.forEachIndexed { index, provider -> render(index, provider) }
    }
}
