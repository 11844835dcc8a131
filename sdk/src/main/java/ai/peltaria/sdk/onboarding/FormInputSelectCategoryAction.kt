/*
 * Click handler that sets the given category id as the active category, replacing any previous
 * value.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class FormInputSelectCategoryAction(private val catId: String, private val activeCategory: MutableState<String?>) : () -> Unit {
    public override fun invoke() {
        activeCategory.value = catId
    }
}
