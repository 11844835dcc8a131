package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * One block of a content step, drawn by its type. An input block writes its value under its field id
 * (else its id) in [inputValues], which the required-field gate and the step's responses read.
 * [onAction] hears a block's actions as (block id, action, value). A type with no view shows its label.
 */
@Composable
internal fun ContentBlockRendererView(
    block: ContentBlock,
    inputValues: MutableMap<String, Any>,
    onAction: (String, String, String?) -> Unit = ContentBlockRendererViewNoOp,
) {
    // Types match exactly and case-sensitively. An unknown type with neither a field label nor a
    // label draws nothing.
    when (block.type) {
        "date_picker" -> DateBlockView(block, inputValues)
        "password" -> PasswordBlockView(block, inputValues)
        "location" -> LocationBlockView(block, inputValues)
        "select" -> SelectBlockView(block, inputValues, onAction)
        "signature" -> SignatureBlock(block, inputValues)
        "rating" -> RatingBlock(block, inputValues)
        "measurement" -> MeasurementBlock(block, inputValues)
        "press_hold" -> PressHoldBlock(block, inputValues)
        "social_login" -> SocialLoginBlock(block, onAction)
        "media_gallery" -> MediaGalleryBlock(block)
        else -> (block.field_label ?: block.label)?.let { label ->
            val color = MaterialTheme.colorScheme.onBackground
            val frame = BlockBorderDraw(color.copy(alpha = 0.3f), 8f, 1.dp, floatArrayOf(6f, 3f))
            Text(label, Modifier.fillMaxWidth().drawBehind { with(frame) { invoke() } }.padding(12.dp), color = color)
        }
    }
}

/** The block's label above its field. */
@Composable
internal fun FieldLabel(block: ContentBlock) {
    (block.field_label ?: block.label)?.let { Text(it, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground) }
}

/**
 * 8 dp when there is no style or it sets no radius.
 */
internal fun fieldShape(style: FormFieldStyle?) = RoundedCornerShape((style?.corner_radius ?: 8.0).dp)

/** A text field's colours with the block's field style over the theme's. */
@Composable
internal fun fieldColors(style: FormFieldStyle?): TextFieldColors {
    // In TextFieldColors.copy, Color.Unspecified keeps the theme's colour for that slot, so an
    // unset or unparseable style colour changes nothing.
    val text = FieldColorParser(style?.text_color) ?: Color.Unspecified
    val border = FieldColorParser(style?.border_color) ?: Color.Unspecified
    val background = FieldColorParser(style?.bg_color) ?: Color.Unspecified
    // Only the unfocused indicator takes the border colour; the focused one stays the theme's.
    return OutlinedTextFieldDefaults.colors().copy(
        focusedTextColor = text, unfocusedTextColor = text, unfocusedIndicatorColor = border,
        focusedContainerColor = background, unfocusedContainerColor = background,
    )
}
