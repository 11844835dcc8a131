package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * A bar to press and hold: held for `hold_duration_ms` (1500 by default) it fills and stores true
 * under the field id; let go earlier, it empties again.
 */
@Composable
internal fun PressHoldBlock(block: ContentBlock, inputValues: MutableMap<String, Any>) {
    val key = block.field_id ?: block.id
    val durationMs = (block.field_config?.get("hold_duration_ms") as? Number)?.toInt() ?: 1500
    val everHeld = remember { mutableStateOf(false) }
    val holding = remember { mutableStateOf(false) }
    val confirmed = inputValues[key] == true
    val accent = PeltaRia.brandAccentColor()
    val progress = animateFloatAsState(if (holding.value || confirmed) 1f else 0f, tween(if (holding.value) durationMs else 200), label = "hold")
    LaunchedEffect(holding.value) {
        if (!holding.value) return@LaunchedEffect
        delay(durationMs.toLong())
        inputValues[key] = true
    }
    val shape = RoundedCornerShape(16.dp)
    Box(
        Modifier.fillMaxWidth().height(56.dp).clip(shape).background(accent.copy(alpha = 0.15f))
            .pointerInput(Unit) { detectTapGestures(onPress = { pressHoldConfirmGesture(it, everHeld, holding) }) },
        contentAlignment = Alignment.Center,
    ) {
        Box(Modifier.align(Alignment.CenterStart).fillMaxHeight().fillMaxWidth(progress.value).background(accent))
        Text(
            (if (confirmed) "✓ " else "") + (block.field_label ?: block.label ?: "Hold to confirm"),
            color = if (progress.value > 0.5f) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onBackground,
        )
    }
}
