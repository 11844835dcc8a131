/*
 * Renders a survey rating question as a centered title above a row of tappable icons, and tapping
 * the i-th icon reports an answer holding i. The question's rating config picks the icon shape and
 * fill color. The view keeps no state of its own, so the caller must pass the reported answer back
 * in as `answer` for the selection to appear.
 */
package ai.peltaria.sdk.feedback.views

import ai.peltaria.sdk.PeltaRia
import ai.peltaria.sdk.R
import ai.peltaria.sdk.feedback.SurveyAnswer
import ai.peltaria.sdk.feedback.SurveyQuestion
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun RatingQuestionView(
    question: SurveyQuestion,
    answer: SurveyAnswer?,
    onAnswer: (SurveyAnswer) -> Unit,
    questionTextStyle: TextStyle = TextStyle.Default,
) {
    // Without a rating config the scale has 5 icons; a max of 0 or less makes 1..maxRating empty,
    // so no icons are drawn.
    val maxRating = question.ratingConfig?.resolvedMax ?: 5
    val style = question.ratingConfig?.resolvedIcon ?: "star"
    // Only an Int answer counts; a null answer or any other type gives 0, so every icon is drawn
    // outlined.
    val selectedRating = (answer?.answer as? Int) ?: 0

    val filledIcon: ImageVector
    val outlineIcon: ImageVector
    val color: Color

    // Any style other than "heart" or "thumb", including an unknown value, falls back to stars.
    when (style) {
        "heart" -> {
            filledIcon = Icons.Filled.Favorite
            outlineIcon = Icons.Outlined.FavoriteBorder
            color = Color.Red
        }
        "thumb" -> {
            filledIcon = Icons.Filled.ThumbUp
            outlineIcon = Icons.Outlined.ThumbUp
            color = PeltaRia.brandAccentColor()
        }
        else -> {
            filledIcon = Icons.Filled.Star
            outlineIcon = Icons.Outlined.Star
            color = Color(0xFFFBBF24)
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The caller's style is used only when it differs from TextStyle.Default, so passing
        // Default explicitly still gives titleMedium.
        Text(
            text = question.text,
            style = if (questionTextStyle != TextStyle.Default) questionTextStyle else MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 16.dp),
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            for (i in 1..maxRating) {
                val ratingCd = stringResource(R.string.peltaria_a11y_rating_n_of_m, i, maxRating)
                // Icon i is filled when selectedRating >= i; for example, a rating of 3 out of 5
                // fills icons 1 to 3 and leaves 4 and 5 outlined and faded.
                Icon(
                    imageVector = if (selectedRating >= i) filledIcon else outlineIcon,
                    contentDescription = ratingCd,
                    modifier = Modifier
                        .size(36.dp)
                        .clickable {
                            // Tapping the icon that is already selected sends the same value again
                            // rather than clearing the answer.
                            onAnswer(SurveyAnswer(questionId = question.id, answer = i))
                        },
                    tint = if (selectedRating >= i) color else Color.Gray.copy(alpha = 0.3f),
                )
            }
        }
    }
}
