/*
 * Callable object that sets the shared active category to its captured category id.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

private class SelectCategory(
    private val catId: String,
    private val activeCategory: MutableState<String>,
) : () -> Unit {
    override fun invoke() { activeCategory.value = catId }
}
