/*
 * Dismisses the time picker by setting its visibility flag to false, without touching pendingDate.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

class DateBlockTimeClearAction(private val showTimePicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showTimePicker.value = false
    }
}
