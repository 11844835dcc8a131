/*
 * Stores a composable lambda whose only work is calling HeroSectionRenderer with its arguments.
 */
package ai.peltaria.sdk.screens

import ai.peltaria.sdk.screens.sections.HeroSectionRenderer
import androidx.compose.runtime.Composable

internal val HeroSectionContent: @Composable (ScreenSection, SectionContext) -> Unit = { section, context ->
    HeroSectionRenderer(section, context)
}
