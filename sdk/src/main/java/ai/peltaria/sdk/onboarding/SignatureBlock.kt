/*
 * Renders a form field as a signature pad that is drawn with a finger, and maps an onboarding
 * content block onto such a field. Drag gestures on the canvas go to three handlers that share two
 * remembered point lists. The start and drag handlers are given the stroke in progress, and the
 * end handler also gets the finished strokes, the value map, the field and the error map. The
 * canvas draws the finished strokes and then the current one, and an error text for the field id
 * shows under the pad.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** An input block as the form field its handlers fill; its errors are the gate's, so it keeps none. */
internal fun ContentBlock.asFormField(type: FormFieldType) =
    FormField(field_id ?: id, type, field_label ?: label ?: id, required = field_required == true, config_raw = field_config)

/**
 * The error map is a state map created and remembered here, so only the stroke handlers given it
 * can set the error shown under this pad.
 */
@Composable
internal fun SignatureBlock(block: ContentBlock, inputValues: MutableMap<String, Any>) =
    SignatureField(block.asFormField(FormFieldType.SIGNATURE), inputValues, remember { mutableStateMapOf() })

/** A pad to sign with a finger; each finished stroke stores the stroke count under the field id. */
@Composable
internal fun SignatureField(field: FormField, values: MutableMap<String, Any>, errors: MutableMap<String, String>) {
    val current = remember { mutableStateListOf<Offset>() }
    val strokes = remember { mutableStateListOf<List<Offset>>() }
    val color = MaterialTheme.colorScheme.onBackground
    Text(field.label, color = color)
    Canvas(
        Modifier.fillMaxWidth().height(160.dp).border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(12.dp))
            .semantics { contentDescription = field.label }
            .pointerInput(field.id) {
                // Keyed on the field id, so gesture detection restarts with fresh handlers when
                // the field changes.
                detectDragGestures(
                    onDragStart = SignatureStartHandler(current),
                    onDragEnd = SignatureStrokeCommit(current, strokes, values, field, errors),
                    onDrag = SignatureDragHandler(current),
                )
            },
    ) {
        val draw = SignatureStrokeDrawer(this, color, 3.dp)
        // Finished strokes are drawn before the current one, so the stroke in progress lies on
        // top.
        strokes.forEach(draw)
        draw(current)
    }
    errors[field.id]?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}
