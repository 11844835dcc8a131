/*
 * Wraps the selection of one option as a no-argument callable. Invoking it passes the option's
 * value and all captured field state and config to pickOption.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class PickOptionFromSheet(
    private val option: InputOption,
    private val isMulti: Boolean,
    private val inputValues: MutableMap<String, Any>,
    private val fieldId: String,
    private val allOptions: List<InputOption>,
    private val cfg: Map<String, Any>,
    private val selectedValues: MutableState<Set<String>>,
    private val selectedValue: MutableState<String?>,
    private val sheetOption: MutableState<InputOption?>,
) : () -> Unit {
    override fun invoke() {
        // The arguments follow pickOption's parameter order, with the option's value last.
        pickOption(isMulti, inputValues, fieldId, allOptions, cfg, selectedValues, selectedValue, sheetOption, option.value)
    }
}
