package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to SpacerSectionRenderer, adding no behavior.
 */
internal val SpacerSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.SpacerSectionRenderer(section, context)
}
