/*
 * Renders the dialog's Cancel text button, whose click runs the dismiss action.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class FormInputDateBlockDismissButton(private val showTimePicker: MutableState<Boolean>) {
    @Composable
    public operator fun invoke() {
        // remember keeps one action instance across recompositions, which gives the button a
        // stable onClick.
        TextButton(onClick = remember { FormInputDateBlockDismissAction(showTimePicker) }, content = { Text("Cancel") })
    }
}
