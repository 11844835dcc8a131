package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to LottieSectionRenderer, adding no behavior.
 */
internal val LottieSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.LottieSectionRenderer(section, context)
}
