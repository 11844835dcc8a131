/*
 * Closes the date picker by setting its shared visibility flag to false.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

class DateBlockClearAction(private val showDatePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
