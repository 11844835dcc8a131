package ai.peltaria.sdk.screens

import androidx.compose.runtime.Composable

/**
 * Forwards section and context unchanged to RiveSectionRenderer, adding no behavior.
 */
internal val RiveSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ai.peltaria.sdk.screens.sections.RiveSectionRenderer(section, context)
}
