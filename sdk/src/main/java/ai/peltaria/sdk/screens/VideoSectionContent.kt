package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to VideoSectionRenderer, adding no behavior.
 */
internal val VideoSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.VideoSectionRenderer(section, context)
}
