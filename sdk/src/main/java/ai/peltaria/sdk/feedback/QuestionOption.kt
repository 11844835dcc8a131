package ai.peltaria.sdk.feedback

import androidx.compose.runtime.Immutable

/** Selectable option of a question. */
@Immutable
data class QuestionOption(
    val id: String,
    val text: String,
    val icon: String?
)
