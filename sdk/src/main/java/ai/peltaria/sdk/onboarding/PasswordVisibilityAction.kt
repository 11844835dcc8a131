package ai.peltaria.sdk.onboarding

import androidx.compose.runtime.MutableState

/**
 * Visibility toggle for the password field. Flips [passwordVisible] on
 * each invocation — this is the closure backing the eye / eye-off icon
 * button of the password field.
 */
internal fun togglePasswordVisibility(passwordVisible: MutableState<Boolean>): () -> Unit = {
    passwordVisible.value = !passwordVisible.value
}
