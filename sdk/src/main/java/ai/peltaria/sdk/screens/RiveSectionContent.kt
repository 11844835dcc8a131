/*
 * Defines a composable lambda value that simply invokes RiveSectionRenderer with both arguments.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.RiveSectionRenderer
import androidx.compose.runtime.Composable

internal val RiveSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    RiveSectionRenderer(section, context)
}
