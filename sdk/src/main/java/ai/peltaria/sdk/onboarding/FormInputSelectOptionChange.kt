/*
 * Change callback for one option. It forwards that option's value, along with all field and
 * selection state, to pickOption.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class FormInputSelectOptionChange(private val option: InputOption, private val isMulti: Boolean, private val inputValues: MutableMap<String, Any>, private val fieldId: String, private val allOptions: List<InputOption>, private val cfg: Map<String, Any>, private val selectedValues: MutableState<Set<String>>, private val selectedValue: MutableState<String?>, private val sheetOption: MutableState<InputOption?>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // The checked flag is ignored. pickOption receives only the option's value, so adding,
        // removing or replacing a selection is decided there.
        pickOption(isMulti, inputValues, fieldId, allOptions, cfg, selectedValues, selectedValue, sheetOption, option.value)
    }
}
