/*
 * Draws a date, time or date-with-time input and writes the choice into the shared inputValues
 * map. DateBlockView normalises the mode and routes to DateField or DateWheelPicker. DateField
 * keeps its display text, error, pending date and dialog flags in remembered state and hands that
 * state to the dialog actions. DateWheelPicker keeps one int state per wheel and passes all of
 * them to each row's content. The internal helpers check bounds, build display text, write wheel
 * values and derive an age, all in UTC.
 */
package ai.peltaria.sdk.onboarding

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Every formatter and calendar here uses this zone. A day given as UTC-midnight millis, as the
 * Material date picker reports it, therefore formats as the same calendar day whatever the
 * device's zone.
 */
private val UTC = TimeZone.getTimeZone("UTC")
private const val ISO_DATE = "yyyy-MM-dd"

private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = UTC }

/**
 * A date and time block. `field_config`: `mode` (date, time or datetime), `style` ("wheel" for the
 * wheels, else a field that opens the date and then the time picker), `min_date` / `max_date`
 * (yyyy-MM-dd), `display_format`, `placeholder`. A date is stored as yyyy-MM-dd, a time or a date
 * with time as yyyy-MM-ddTHH:mm:ssZ (UTC); the wheels store what they show, a time alone as HH:mm.
 */
@Composable
internal fun DateBlockView(block: ContentBlock, inputValues: MutableMap<String, Any>) {
    val fieldId = block.field_id ?: block.id
    // The raw mode is kept beside the normalised one. An unknown mode such as "month" becomes
    // "date" for the pickers and the stored pattern. formatForDisplay, given "month", takes its
    // plain date branch, and persistAgeIfDate stores no age for it.
    val mode = block.field_config?.get("mode") as? String ?: "date"
    val effectiveMode = mode.takeIf { it == "time" || it == "datetime" } ?: "date"
    FieldLabel(block)
    // Only the exact string "wheel" chooses the wheels. Date mode shows the day, month and year
    // wheels, time mode the hour and minute wheels, and datetime all five.
    if (block.field_config?.get("style") == "wheel") {
        DateWheelPicker(block, inputValues, fieldId, showDate = effectiveMode != "time", showTime = effectiveMode != "date")
    } else {
        DateField(block, inputValues, fieldId, mode, effectiveMode)
    }
}

@Composable
private fun DateField(block: ContentBlock, inputValues: MutableMap<String, Any>, fieldId: String, mode: String, effectiveMode: String) {
    // Keyed on the mode so the pattern follows it. Both time modes use the full date-and-time
    // pattern, with 'T' and 'Z' as quoted literals rather than zone markers; the zone comes from
    // the formatter itself.
    val isoFormatter = remember(effectiveMode) { utcFormat(if (effectiveMode == "date") ISO_DATE else "yyyy-MM-dd'T'HH:mm:ss'Z'") }
    val displayFormatter = remember { DateFormat.getDateInstance(DateFormat.MEDIUM).apply { timeZone = UTC } }
    // Seeded once from any stored value and not keyed. Here it is only read and handed to the
    // dialog actions. A stored value the formatter cannot parse shows unchanged.
    val displayText = remember {
        mutableStateOf((inputValues[fieldId] as? String)?.let { formatForDisplay(block, mode, isoFormatter, displayFormatter, it) }.orEmpty())
    }
    val dateError = remember { mutableStateOf("") }
    // Handed to both the date dialog's confirm action and the time dialog's button, the two steps
    // of the datetime path.
    val pendingDate = remember { mutableStateOf("") }
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimePicker = remember { mutableStateOf(false) }
    val style = block.field_style
    val shape = fieldShape(style)
    val outline = FieldColorParser(style?.border_color) ?: MaterialTheme.colorScheme.outline
    // With no value the field draws a dashed placeholder border; once a value shows, it draws a
    // solid outline. A tap opens the time dialog directly in time mode, while date and datetime
    // start with the date dialog.
    Box(
        Modifier.fillMaxWidth().heightIn(min = 52.dp).clip(shape)
            .then(if (displayText.value.isEmpty()) Modifier.drawBehind(PlaceholderDashedBorder(block)) else Modifier.border(1.dp, outline, shape))
            .clickable { if (effectiveMode == "time") showTimePicker.value = true else showDatePicker.value = true }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        val placeholder = block.field_config?.get("placeholder") as? String ?: "Select"
        Text(displayText.value.ifEmpty { placeholder }, color = FieldColorParser(style?.text_color) ?: MaterialTheme.colorScheme.onBackground)
    }
    if (dateError.value.isNotEmpty()) Text(dateError.value, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
    if (showDatePicker.value) {
        // Remembered inside the if, so the state leaves composition when the dialog closes and
        // each opening starts with no day selected.
        val datePickerState = rememberDatePickerState()
        val confirm = DateBlockConfirmAction(
            datePickerState, isoFormatter, effectiveMode, inputValues, fieldId, showDatePicker, block, dateError, pendingDate,
            showTimePicker, mode, displayFormatter, displayText,
        )
        DatePickerDialog(
            onDismissRequest = DateBlockClearAction(showDatePicker),
            confirmButton = { TextButton(onClick = confirm) { Text("OK") } },
            dismissButton = { TextButton(onClick = DateBlockClearAction(showDatePicker)) { Text("Cancel") } },
        ) { DatePicker(datePickerState) }
    }
    if (showTimePicker.value) {
        val timePickerState = rememberTimePickerState()
        AlertDialog(
            onDismissRequest = DateBlockTimeClearAction(showTimePicker),
            confirmButton = {
                FormInputDateButton(
                    effectiveMode, isoFormatter, timePickerState, inputValues, fieldId, showTimePicker, pendingDate, block, mode,
                    displayFormatter, displayText,
                )
            },
            dismissButton = { TimePickerDismissButton(showTimePicker) },
            text = { TimePickerContent(MaterialTheme.colorScheme.primary, timePickerState) },
        )
    }
}

/** Wheels for the day, month and year and / or the hour and minute; a tap on a row picks it. */
@Composable
private fun DateWheelPicker(block: ContentBlock, inputValues: MutableMap<String, Any>, fieldId: String, showDate: Boolean, showTime: Boolean) {
    val view = LocalView.current
    // Captured once in UTC, so the wheels start at the current UTC time. On a device eight hours
    // ahead of UTC at 03:00 local, the hour wheel starts at 19 and the day wheel on the previous
    // day.
    val now = remember { Calendar.getInstance(UTC) }
    // Only the first four characters of min_date or max_date are read, as a year; month and day
    // are ignored. Text whose first four characters aren't a number falls back to the default.
    val bound = { key: String, default: Int -> (block.field_config?.get(key) as? String)?.take(4)?.toIntOrNull() ?: default }
    // By default the years run from 100 years back to this year, 101 entries. Year bounds from the
    // config replace either end.
    val years = remember { (bound("min_date", now.get(Calendar.YEAR) - 100)..bound("max_date", now.get(Calendar.YEAR))).toList() }
    // Clamped into the range, so a max_date year before this one starts the year wheel at its last
    // entry.
    val selectedYear = remember { mutableIntStateOf(now.get(Calendar.YEAR).coerceIn(years.first(), years.last())) }
    val selectedMonth = remember { mutableIntStateOf(now.get(Calendar.MONTH) + 1) }
    val selectedDay = remember { mutableIntStateOf(now.get(Calendar.DAY_OF_MONTH)) }
    val selectedHour = remember { mutableIntStateOf(now.get(Calendar.HOUR_OF_DAY)) }
    val selectedMinute = remember { mutableIntStateOf(now.get(Calendar.MINUTE)) }
    val months = remember { DateFormatSymbols.getInstance().shortMonths.take(12) }
    val highlight = MaterialTheme.colorScheme.primary
    val text = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.5f)
    Row(Modifier.fillMaxWidth().height(200.dp)) {
        if (showDate) {
            Wheel(31, selectedDay.intValue - 1) { centered, i ->
                DateWheelDayItem(highlight, text, centered, view, selectedDay, showDate, showTime, inputValues, fieldId, selectedYear, selectedMonth, selectedHour, selectedMinute)(this, i)
            }
            Wheel(12, selectedMonth.intValue - 1) { centered, i ->
                DateWheelMonthItem(months, highlight, text, centered, view, selectedMonth, showDate, showTime, inputValues, fieldId, selectedYear, selectedDay, selectedHour, selectedMinute)(this, i)
            }
            Wheel(years.size, years.indexOf(selectedYear.intValue)) { centered, i ->
                YearWheelItemContent(years, highlight, text, centered, view, selectedYear, showDate, showTime, inputValues, fieldId, selectedMonth, selectedDay, selectedHour, selectedMinute)(this, i)
            }
        }
        if (showTime) {
            Wheel(24, selectedHour.intValue) { centered, i ->
                HourWheelItemContent(highlight, text, centered, view, selectedHour, showDate, showTime, inputValues, fieldId, selectedYear, selectedMonth, selectedDay, selectedMinute)(this, i)
            }
            Wheel(60, selectedMinute.intValue) { centered, i ->
                MinuteWheelItemContent(highlight, text, centered, view, selectedMinute, showDate, showTime, inputValues, fieldId, selectedYear, selectedMonth, selectedDay, selectedHour)(this, i)
            }
        }
    }
}

// The first visible row is the centered one; the padding lets the last rows scroll up to it.
@Composable
private fun RowScope.Wheel(count: Int, initial: Int, item: @Composable LazyItemScope.(State<Int>, Int) -> Unit) {
    val state = rememberLazyListState(initial.coerceAtLeast(0))
    // derivedStateOf passes on only changes of the first visible index. Rows therefore recompose
    // when the centred row changes, not on every pixel of scroll.
    val centered = remember(state) { derivedStateOf { state.firstVisibleItemIndex } }
    LazyColumn(
        Modifier.weight(1f).fillMaxHeight(), state, PaddingValues(bottom = 160.dp), flingBehavior = rememberSnapFlingBehavior(state),
    ) { items(count) { item(centered, it) } }
}

internal fun setWheelDay(selectedDay: MutableIntState, day: Int) {
    selectedDay.intValue = day
}

internal fun setWheelMonth(selectedMonth: MutableIntState, month: Int) {
    selectedMonth.intValue = month
}

internal fun setWheelYear(selectedYear: MutableIntState, year: Int) {
    selectedYear.intValue = year
}

internal fun MutableIntState.dateWheelPickerSetHour(hour: Int) {
    intValue = hour
}

internal fun MutableIntState.dateWheelPickerSetMinute(minute: Int) {
    intValue = minute
}

/**
 * Stores the wheels' value under [fieldId]: yyyy-MM-dd, HH:mm, or both as yyyy-MM-ddTHH:mm:00Z. The
 * day is not clamped to the month's length, so day 31 of month 2 is stored as it stands.
 */
internal fun emitWheelDate(
    showDate: Boolean,
    showTime: Boolean,
    inputValues: MutableMap<String, Any>,
    fieldId: String,
    selectedYear: MutableIntState,
    selectedMonth: MutableIntState,
    selectedDay: MutableIntState,
    selectedHour: MutableIntState,
    selectedMinute: MutableIntState,
) {
    // Locale.US keeps the digits ASCII, and %04d pads the year. Year 987, month 3, day 5, hour 9
    // and minute 5 give 0987-03-05 and 09:05, stored as 0987-03-05T09:05:00Z when both wheels
    // show.
    val date = String.format(Locale.US, "%04d-%02d-%02d", selectedYear.intValue, selectedMonth.intValue, selectedDay.intValue)
    val time = String.format(Locale.US, "%02d:%02d", selectedHour.intValue, selectedMinute.intValue)
    inputValues[fieldId] = when {
        showDate && showTime -> "${date}T$time:00Z"
        showTime -> time
        else -> date
    }
}

/**
 * Whether the picked day ([millis], UTC) lies within the block's `min_date` and `max_date`; else
 * [dateError] tells the bound it passes.
 */
internal fun validateDate(block: ContentBlock, dateError: MutableState<String>, millis: Long): Boolean {
    // Each bound is parsed by a fresh UTC yyyy-MM-dd formatter and kept as its text with its
    // millis. A bound that is absent, not a string or unparseable is dropped. SimpleDateFormat is
    // lenient by default, so an out-of-range month or day rolls over rather than failing.
    val bound = { key: String ->
        (block.field_config?.get(key) as? String)?.let { text -> (try { utcFormat(ISO_DATE).parse(text) } catch (e: ParseException) { null })?.time?.let { text to it } }
    }
    val min = bound("min_date")
    val max = bound("max_date")
    // min is checked first. A bound parses to UTC midnight of its day, so millis equal to a bound
    // passes. Success also clears an older message.
    dateError.value = when {
        min != null && millis < min.second -> "Pick a date on or after ${min.first}"
        max != null && millis > max.second -> "Pick a date on or before ${max.first}"
        else -> ""
    }
    return dateError.value.isEmpty()
}

/**
 * The stored [value] as the field shows it: in the block's `display_format` if it has one, else the
 * date by [displayFormatter], with the time for the time modes. Text that doesn't parse shows as is.
 */
internal fun formatForDisplay(block: ContentBlock, mode: String, isoFormatter: SimpleDateFormat, displayFormatter: DateFormat, value: String): String {
    // parse(String) may leave trailing text unread. A value that fails, such as a wheel's plain
    // HH:mm under the date formatter, is returned as it stands.
    val date = try { isoFormatter.parse(value) } catch (e: ParseException) { null } ?: return value
    val time = DateFormat.getTimeInstance(DateFormat.SHORT).apply { timeZone = UTC }
    // The pattern takes names from the device locale. An invalid pattern throws
    // IllegalArgumentException and falls back to the mode's format, which loses to a custom one
    // whenever both exist.
    val custom = (block.field_config?.get("display_format") as? String)?.let { pattern ->
        try { SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = UTC } } catch (e: IllegalArgumentException) { null }
    }
    return when {
        custom != null -> custom.format(date)
        mode == "time" -> time.format(date)
        mode == "datetime" -> "${displayFormatter.format(date)} ${time.format(date)}"
        else -> displayFormatter.format(date)
    }
}

/** For a date field, also keeps the age in whole years that the date gives today, as `<fieldId>_age`. */
internal fun persistAgeIfDate(mode: String, inputValues: MutableMap<String, Any>, fieldId: String, millis: Long) {
    if (mode != "date") return
    val born = Calendar.getInstance(UTC).apply { timeInMillis = millis }
    val today = Calendar.getInstance(UTC)
    // Encodes month and day as one comparable number, month index times 100 plus day. The 5th of
    // March gives 2 * 100 + 5 = 205; days never reach 100, so the order is kept.
    val dayOfYear = { c: Calendar -> c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH) }
    // One year is taken off while this year's birthday is still ahead. With month index 4 day 10
    // at birth (410), today at 409, and the years 30 apart, the age is 29.
    val age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR) - if (dayOfYear(today) < dayOfYear(born)) 1 else 0
    // A day still to come gives no age.
    if (age >= 0) inputValues["${fieldId}_age"] = age
}
