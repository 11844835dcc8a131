/*
 * Offers a composable lambda that renders a section by calling SpacerSectionRenderer unchanged.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.SpacerSectionRenderer
import androidx.compose.runtime.Composable

internal val SpacerSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    SpacerSectionRenderer(section, context)
}
