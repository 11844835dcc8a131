/*
 * Exposes a composable lambda that passes each section and its context unchanged to
 * CTAFooterSectionRenderer.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.CTAFooterSectionRenderer
import androidx.compose.runtime.Composable

internal val CTAFooterSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    CTAFooterSectionRenderer(section, context)
}
