/*
 * Click handler that closes the time-picker dialog by setting its visibility flag to false.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

internal class FormInputDateBlockDismissAction(private val showTimePicker: MutableState<Boolean>) : () -> Unit {
    public override fun invoke() {
        showTimePicker.value = false
    }
}
