package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to ImageSectionRenderer, adding no behavior.
 */
internal val ImageSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.ImageSectionRenderer(section, context)
}
