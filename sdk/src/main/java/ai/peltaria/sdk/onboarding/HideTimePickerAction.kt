package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

/**
 * Closure backing the dismiss button of the time-picker dialog.
 * Only writes [showTimePicker], setting it to false.
 */
internal fun hideTimePickerAction(showTimePicker: MutableState<Boolean>): () -> Unit = {
    showTimePicker.value = false
}
