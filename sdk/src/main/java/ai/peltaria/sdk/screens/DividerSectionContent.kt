/*
 * Supplies a composable lambda that hands the section and context straight to
 * DividerSectionRenderer.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.DividerSectionRenderer
import androidx.compose.runtime.Composable

internal val DividerSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    DividerSectionRenderer(section, context)
}
