/*
 * Turns the block's unit list into discrete value lists and lets the user pick one value on a
 * ruler, drum or gauge. The selected index lives in int state, and each pick goes through
 * measurementSnapshot, which snaps the value and pairs it with its base-unit equivalent. The
 * resulting payload is written into inputValues under the field id. Switching unit reads the
 * stored base value back and converts it into the new unit.
 */
package ai.peltaria.sdk.onboarding

import ai.peltaria.sdk.PeltaRia
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlin.math.roundToInt

/** The unit's values from min to max, one step apart, rounded to its decimals. */
internal fun MeasurementUnit.values(): List<Double> {
    // Each value is rounded to decimals places. With min 0, max 1, step 0.1 and decimals 1 there
    // are 11 values, and the fourth, 0.30000000000000004, becomes 3 / 10 = 0.3. A max off the step
    // grid is rounded: min 0, max 10, step 3 gives 0, 3, 6, 9.
    val scale = 10.0.pow(decimals)
    return List(((max - min) / step).roundToInt() + 1) { ((min + it * step) * scale).roundToInt() / scale }
}

/**
 * Nearest step, clamped to the list. With min 0 and step 0.5, a value of 1.3 gives 2.6, rounded to
 * index 3; a value of -5 gives index 0.
 */
internal fun MeasurementUnit.indexOf(value: Double): Int = ((value - min) / step).roundToInt().coerceIn(0, ((max - min) / step).roundToInt())

/**
 * What the block stores under [key] when [picked] (in [unit]) is chosen: the value snapped to the
 * unit's steps and range, the unit, and the value in the base unit (display = base * factor + offset).
 */
internal fun measurementSnapshot(inputValues: Map<String, Any?>, key: String, unit: MeasurementUnit, picked: Double): MeasurementSnapshot {
    // The picked value is snapped through the value list, so the display value is always one of
    // the list's entries.
    val display = unit.values()[unit.indexOf(picked)]
    // Rounded to drop float noise (99 lb / 2.2 = 45, not 44.99999999999999).
    val base = Math.round((display - unit.offset) / unit.factor * 1e6) / 1e6
    val payload = mapOf("value" to display, "unit" to unit.id, "base_value" to base)
    return MeasurementSnapshot(inputValues + (key to payload), payload, base, display)
}

/**
 * Entries that are not maps or have no string id are skipped, and the label defaults to the id.
 * Numbers may come as any Number. Units with max <= min, step <= 0 or factor 0 are dropped; the
 * factor is a divisor above.
 */
@Suppress("UNCHECKED_CAST")
private fun parseUnits(list: Any?): List<MeasurementUnit> = (list as? List<*>).orEmpty().mapNotNull { it as? Map<String, Any?> }.mapNotNull { u ->
    val d = { key: String, default: Double -> (u[key] as? Number)?.toDouble() ?: default }
    val id = u["id"] as? String ?: return@mapNotNull null
    MeasurementUnit(
        id, u["label"] as? String ?: id, d("min", 0.0), d("max", 100.0), d("step", 1.0), d("decimals", 0.0).toInt(),
        d("factor", 1.0), d("offset", 0.0),
    ).takeIf { it.max > it.min && it.step > 0 && it.factor != 0.0 }
}

/**
 * A value picked in one of the block's `units` on a `ruler` (the default: drag sideways or tap a
 * tick), a `drum` (drag up and down) or a `gauge` (turn around the dial). It stores
 * `{"value", "unit", "base_value"}` under the field id; a change of unit converts the value.
 */
@Composable
internal fun MeasurementBlock(block: ContentBlock, inputValues: MutableMap<String, Any>) {
    val config = block.field_config.orEmpty()
    val units = remember(block) { parseUnits(config["units"]) }
    // With no usable unit nothing is drawn, not even the label.
    if (units.isEmpty()) return
    val key = block.field_id ?: block.id
    val stored = inputValues[key] as? Map<*, *>
    // Starts on the stored unit when its id matches, else the first unit. It is unkeyed, so a chip
    // choice persists.
    val unitState = remember { mutableStateOf(units.firstOrNull { it.id == stored?.get("unit") } ?: units.first()) }
    val unit = unitState.value
    val values = remember(unit) { unit.values() }
    // Keyed on the unit, so it is re-read after a chip click. That click has already written the
    // converted value, so the new unit starts on it; with no stored value it starts at index 0.
    val selected = remember(unit) { mutableIntStateOf(unit.indexOf((stored?.get("value") as? Number)?.toDouble() ?: unit.min)) }
    val onPick = remember(unit) {
        { picked: Double ->
            val snapshot = measurementSnapshot(inputValues, key, unit, picked)
            inputValues[key] = snapshot.payload
            selected.intValue = unit.indexOf(snapshot.display)
        }
    }
    val accent = PeltaRia.brandAccentColor()
    val unitPosition = config["unit_position"] as? String ?: "after"
    // Before or prefix puts the label with no space; anything else appends it after a space, as in
    // " kg".
    val unitText = if (unitPosition == "before" || unitPosition == "prefix") unit.label else " ${unit.label}"
    // Drag distance carried between drag events, shared by the drum's or ruler's drag handler and
    // its drag-end action. It is renewed with each unit.
    val acc = remember(unit) { Ref.FloatRef() }
    // The values shown around the selected one, [reach] on each side.
    val window = { reach: Int -> (selected.intValue - reach).coerceAtLeast(0)..(selected.intValue + reach).coerceAtMost(values.lastIndex) }

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        (block.field_label ?: block.label)?.let { Text(it, color = MaterialTheme.colorScheme.onBackground) }
        if (units.size > 1) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Without a stored base value the chip only switches the unit. Otherwise a base of
                // 45 in a unit with factor 2.2 becomes 99, snapped to that unit's steps.
                units.forEach { u ->
                    FilterChip(u == unit, onClick = {
                        val base = (inputValues[key] as? Map<*, *>)?.get("base_value") as? Double
                        unitState.value = u
                        if (base != null) inputValues[key] = measurementSnapshot(inputValues, key, u, base * u.factor + u.offset).payload
                    }, label = { Text(u.label) })
                }
            }
        }
        when (config["mode"]) {
            "drum" -> {
                val item = WheelPickerPaddedItem(values, unitPosition, unitText, accent, selected, unit.decimals)
                // The list cannot scroll by itself; the drag handler moves the selection. It only
                // lays out window(2), at most five rows, and pointerInput keyed on the unit
                // restarts the handlers with the new values.
                LazyColumn(
                    Modifier.width(160.dp).height(200.dp).pointerInput(unit) {
                        detectVerticalDragGestures(
                            onDragEnd = MeasurementDrumResetAccumulator(acc),
                            onVerticalDrag = MeasurementDrumDragHandler(acc, selected, values, onPick),
                        )
                    },
                    userScrollEnabled = false,
                ) { window(2).let { shown -> items(shown.count()) { with(item) { invoke(shown.first + it) } } } }
            }
            "gauge" -> {
                val item = WheelPickerWideItem(values, unitPosition, unitText, accent, 160.dp, selected, unit.decimals)
                Box(
                    Modifier.size(200.dp).pointerInput(unit) {
                        // Compose measures angles clockwise from three o'clock, so the 270° dial
                        // starts at 135°, lower left, and ends at 45°, lower right.
                        detectDragGestures(onDrag = MeasurementGaugeAngleHandler(this, 135.0, 270.0, onPick, unit, unit.max - unit.min))
                    },
                    contentAlignment = Alignment.Center,
                ) {
                    val track = MaterialTheme.colorScheme.outline
                    Canvas(Modifier.size(176.dp)) {
                        // With min 0, max 200 and a value of 50, the fraction is 0.25, a 67.5°
                        // sweep. The accent arc is drawn after the track so it lies on top.
                        val fraction = ((values[selected.intValue] - unit.min) / (unit.max - unit.min)).toFloat()
                        drawArc(track, 135f, 270f, false, style = Stroke(12.dp.toPx()))
                        drawArc(accent, 135f, 270f * fraction, false, style = Stroke(12.dp.toPx()))
                    }
                    LazyRow(userScrollEnabled = false) { item { with(item) { invoke(selected.intValue) } } }
                }
            }
            else -> Column(
                Modifier.fillMaxWidth().pointerInput(unit) {
                    detectHorizontalDragGestures(
                        onDragEnd = MeasurementRulerResetAccumulator(acc),
                        onHorizontalDrag = MeasurementRulerDragHandler(acc, selected, values, onPick),
                    )
                },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val item = WheelPickerWideItem(values, unitPosition, unitText, accent, 88.dp, selected, unit.decimals)
                // Three values show, and window(10) gives up to 21 ticks; tapping a tick picks its
                // value.
                LazyRow(userScrollEnabled = false) { window(1).let { shown -> items(shown.count()) { with(item) { invoke(shown.first + it) } } } }
                Row(verticalAlignment = Alignment.Bottom) {
                    for (idx in window(10)) {
                        Box(Modifier.width(12.dp).height(32.dp).clickable(onClick = MeasurementRulerTickPick(onPick, values, idx)), contentAlignment = Alignment.BottomCenter) {
                            val current = idx == selected.intValue
                            Box(Modifier.width(2.dp).height(if (current) 32.dp else 16.dp).background(if (current) accent else MaterialTheme.colorScheme.outline))
                        }
                    }
                }
            }
        }
    }
}
