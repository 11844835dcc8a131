/*
 * Holds a second lambda with the same signature and body as CTAFooterSectionContent, also
 * delegating to CTAFooterSectionRenderer.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.CTAFooterSectionRenderer
import androidx.compose.runtime.Composable

internal val CTAFooterSectionContentB: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    CTAFooterSectionRenderer(section, context)
}
