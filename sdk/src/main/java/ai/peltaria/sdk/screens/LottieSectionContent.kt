/*
 * Keeps a composable lambda that forwards its section and context to LottieSectionRenderer.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.LottieSectionRenderer
import androidx.compose.runtime.Composable

internal val LottieSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    LottieSectionRenderer(section, context)
}
