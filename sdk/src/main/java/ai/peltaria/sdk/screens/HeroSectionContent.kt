package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to HeroSectionRenderer, adding no behavior.
 */
internal val HeroSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.HeroSectionRenderer(section, context)
}
