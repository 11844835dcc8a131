package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to CTAFooterSectionRenderer; CTAFooterSectionContentB
 * shares it.
 */
internal val CTAFooterSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.CTAFooterSectionRenderer(section, context)
}
