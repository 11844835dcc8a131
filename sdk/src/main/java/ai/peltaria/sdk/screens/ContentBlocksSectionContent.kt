/*
 * Wraps ContentBlocksSectionRenderer in a composable lambda value, forwarding the section and
 * context as given.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.ContentBlocksSectionRenderer
import androidx.compose.runtime.Composable

internal val ContentBlocksSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    ContentBlocksSectionRenderer(section, context)
}
