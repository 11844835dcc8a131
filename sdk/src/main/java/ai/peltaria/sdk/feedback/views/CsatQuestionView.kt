/*
 * Draws a satisfaction-rating question as its text above a row of tappable stars or emoji, one per
 * rating value. Each tap reports a new SurveyAnswer carrying the tapped value through onAnswer.
 * Nothing is remembered here: the stars only fill when the caller passes that answer back in.
 */
package ai.peltaria.sdk.feedback.views

import ai.peltaria.sdk.feedback.SurveyAnswer
import ai.peltaria.sdk.feedback.SurveyQuestion
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CsatQuestionView(
    question: SurveyQuestion,
    answer: SurveyAnswer?,
    onAnswer: (SurveyAnswer) -> Unit,
    questionTextStyle: TextStyle? = TextStyle.Default
) {
    // With no config the scale is 1 to 5; a max below 1 leaves the loop range empty, so no items
    // are drawn.
    val maxRating = question.csatConfig?.resolvedMax ?: 5
    val style = question.csatConfig?.style ?: "star"
    // An absent or non-Int answer counts as 0, so every star shows outlined.
    val currentRating = (answer?.answer as? Int) ?: 0

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Passing the default style or null both fall back to the theme's titleMedium.
        val textStyle = if (questionTextStyle != TextStyle.Default) questionTextStyle else null
        Text(
            text = question.text,
            style = textStyle ?: MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (i in 1..maxRating) {
                // Any style other than "emoji", including unknown values, draws stars; emoji items
                // look the same whether selected or not.
                if (style == "emoji") {
                    Text(
                        text = emojiForRating(i, maxRating),
                        fontSize = 32.sp,
                        modifier = Modifier.clickable { onAnswer(SurveyAnswer(questionId = question.id, answer = i)) }
                    )
                } else {
                    Icon(
                        imageVector = if (currentRating >= i) Icons.Filled.Star else Icons.Outlined.Star,
                        contentDescription = "Rating $i",
                        tint = if (currentRating >= i) Color(0xFFFFD700) else Color.Gray.copy(alpha = 0.3f),
                        modifier = Modifier
                            .size(36.dp)
                            .clickable { onAnswer(SurveyAnswer(questionId = question.id, answer = i)) }
                    )
                }
            }
        }
    }
}

/**
 * Spreads ratings 1..max evenly over the five emoji, truncating: with max 10, rating 5 gives 4/9*4
 * = 1.78, index 1. With max 1, 0.0/0 is NaN, which converts to index 0.
 */
private fun emojiForRating(rating: Int, max: Int): String {
    val emojis = listOf("😡", "😕", "😐", "😊", "😍")
    val idx = ((rating - 1).toDouble() / (max - 1) * (emojis.size - 1)).toInt()
    // Only the upper bound is clamped; ratings from the loop never exceed max, so the index stays
    // within 0..4.
    return emojis[idx.coerceAtMost(emojis.size - 1)]
}
