package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.R
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.StarHalf
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
internal fun RatingBlock(block: ContentBlock, inputValues: MutableMap<String, Any>) =
    RatingField(block.asFormField(FormFieldType.RATING), inputValues, remember { mutableStateMapOf() })

/** Stars to tap (`max_rating`, 5 by default); with `allow_half` the left half of a star gives a half step. */
@Composable
internal fun RatingField(field: FormField, values: MutableMap<String, Any>, errors: MutableMap<String, String>) {
    val max = (field.config_raw?.get("max_rating") as? Number)?.toInt() ?: 5
    val allowHalf = field.config_raw?.get("allow_half") == true
    val rating = (values[field.id] as? Number)?.toDouble() ?: 0.0
    val view = LocalView.current
    Text(field.label, color = MaterialTheme.colorScheme.onBackground)
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        for (index in 1..max) {
            Icon(
                when {
                    rating >= index -> Icons.Filled.Star
                    rating >= index - 0.5 -> Icons.AutoMirrored.Filled.StarHalf
                    else -> Icons.Outlined.StarOutline
                },
                stringResource(R.string.peltaria_a11y_rating_n_of_m, index, max),
                Modifier.size(40.dp).pointerInput(index, allowHalf) {
                    detectTapGestures(onTap = RatingTapHandler(allowHalf, this, index, values, field, errors, view))
                },
                tint = Color(0xFFFBBF24),
            )
        }
    }
    errors[field.id]?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}
