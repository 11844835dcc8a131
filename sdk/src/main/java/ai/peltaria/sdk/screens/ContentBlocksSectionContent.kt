package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to ContentBlocksSectionRenderer, adding no behavior.
 */
internal val ContentBlocksSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.ContentBlocksSectionRenderer(section, context)
}
