/*
 * Provides a composable lambda value that delegates each call directly to ImageSectionRenderer.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.ImageSectionRenderer
import androidx.compose.runtime.Composable

internal val ImageSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ImageSectionRenderer(section, context)
}
