/*
 * Binds a composable lambda that passes the section and context on to VideoSectionRenderer.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.VideoSectionRenderer
import androidx.compose.runtime.Composable

internal val VideoSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    VideoSectionRenderer(section, context)
}
