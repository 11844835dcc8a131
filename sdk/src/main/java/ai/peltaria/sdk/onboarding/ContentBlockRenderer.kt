package ai.peltaria.sdk.onboarding

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * One block of a content step. An input block writes its value under its field id (else its id) in
 * [inputValues], which the required-field gate and the step's responses read. A block shows its label.
 */
@Composable
internal fun ContentBlockRendererView(
    block: ContentBlock,
    inputValues: MutableMap<String, Any>,
    onAction: (String, String, String?) -> Unit = ContentBlockRendererViewNoOp,
) {
    when (block.type) {
        "signature" -> SignatureBlock(block, inputValues)
        "rating" -> RatingBlock(block, inputValues)
        "measurement" -> MeasurementBlock(block, inputValues)
        "press_hold" -> PressHoldBlock(block, inputValues)
        "social_login" -> SocialLoginBlock(block, onAction)
        "media_gallery" -> MediaGalleryBlock(block)
        else -> (block.field_label ?: block.label)?.let { Text(it, color = MaterialTheme.colorScheme.onBackground) }
    }
}
