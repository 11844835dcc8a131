package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to DividerSectionRenderer, adding no behavior.
 */
internal val DividerSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.DividerSectionRenderer(section, context)
}
