package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import au.com.dalrobex.cleanarchitectureapp.core.GeneralUtils
import java.time.LocalTime

/**
 * Wheel time picker composable displaying hour and minute pickers
 * according to the 12 or 24 hour format: hours, minutes (and AM/PM for 12 h format).
 *
 * @param modifier modifier for customizing layout behavior
 * @param startTime start time to be selected when picker appears
 * @param minTime min time that can be picked, all times before [minTime] will be excluded
 * @param maxTime max time that can be picked, all times after [maxTime] will be excluded
 * @param timeFormat 1 for 24 hour format, 0 for 12 hour format; defaults to the device setting.
 * @param size size of the picker
 * @param backgroundContent content displayed as a background of the central selection on the wheel picker.
 *        It receives [size] of the picker as a parameter.
 * @param onSelectionChanged callback called when time selection is changed
 */
@Composable
internal fun WheelTimePicker(
    modifier: Modifier = Modifier,
    startTime: LocalTime = LocalTime.now(),
    minTime: LocalTime? = null,
    maxTime: LocalTime? = null,
    timeFormat: Int = if (GeneralUtils.is24HourFormat()) 1 else 0,
    size: DpSize = WheelPickerDefaults.size,
    backgroundContent: (@Composable (DpSize) -> Unit)? =
        { pickerSize -> WheelPickerDefaults.selectorOverlay(size = pickerSize) },
    onSelectionChanged: (LocalTime) -> Unit = {},
) {
    // Only 1 and 0 are handled; any other value draws nothing.
    when (timeFormat) {
        1 ->
            WheelTimePicker24HourFormat(
                modifier = modifier,
                startTime = startTime,
                minTime = minTime,
                maxTime = maxTime,
                size = size,
                backgroundContent = backgroundContent,
                onSelectionChanged = onSelectionChanged,
            )

        0 ->
            WheelTimePicker12HourFormat(
                modifier = modifier,
                startTime = startTime,
                minTime = minTime,
                maxTime = maxTime,
                size = size,
                backgroundContent = backgroundContent,
                onSelectionChanged = onSelectionChanged,
            )
    }
}

/**
 * Wheel time picker composable displaying hour and minute pickers
 * in 24 hour format.
 *
 * @param modifier modifier for customizing layout behavior
 * @param startTime start time to be selected when picker appears
 * @param minTime min time that can be picked, all times before [minTime] will be excluded
 * @param maxTime max time that can be picked, all times after [maxTime] will be excluded
 * @param size size of the picker
 * @param backgroundContent content displayed as a background of the central selection on the wheel picker.
 *        It receives [size] of the picker as a parameter.
 * @param onSelectionChanged callback called when time selection is changed
 */
@Composable
internal fun WheelTimePicker24HourFormat(
    modifier: Modifier = Modifier,
    startTime: LocalTime = LocalTime.now(),
    minTime: LocalTime? = null,
    maxTime: LocalTime? = null,
    size: DpSize = WheelPickerDefaults.size,
    backgroundContent: (@Composable (DpSize) -> Unit)? = { pickerSize ->
        WheelPickerDefaults.selectorOverlay(
            size = pickerSize,
        )
    },
    onSelectionChanged: (LocalTime) -> Unit = {},
) {
    // Not keyed, so a new startTime after the first composition does not reset the selection.
    var internalSelection by remember { mutableStateOf(startTime) }

    val internalOnSelectionChange: (LocalTime) -> Unit =
        {
            internalSelection = it
            onSelectionChanged(internalSelection)
        }

    // Spans minTime's hour to maxTime's hour inclusive, as two-digit strings; 09:30..17:15 gives
    // "09".."17". If minTime's hour is later than maxTime's, the list is empty.
    val hours =
        remember(minTime, maxTime) {
            ((minTime?.hour ?: 0)..(maxTime?.hour ?: 23)).toList()
        }.map { it.toString().padStart(2, '0') }
    // Matched against startTime, not the current selection. indexOfFirst gives -1 when nothing
    // matches, which is coerced to the first entry.
    val hourIndex =
        hours
            .indexOfFirst { it == startTime.hour.toString().padStart(2, '0') }
            .coerceAtLeast(0)

    // Keyed on internalSelection so the minute list follows the chosen hour. With minTime 09:30
    // and maxTime 17:15, hour 9 gives 30..59, hour 17 gives 00..15, and any other hour gives
    // 00..59.
    val minutes =
        remember(internalSelection, minTime, maxTime) {
            if (minTime == null && maxTime == null) {
                (0..59).toList()
            } else {
                val firstMinute =
                    if (minTime != null && minTime.hour == internalSelection.hour) {
                        minTime.minute
                    } else {
                        0
                    }

                val lastMinute =
                    if (maxTime != null && maxTime.hour == internalSelection.hour) {
                        maxTime.minute
                    } else {
                        59
                    }
                (firstMinute..lastMinute).toList()
            }
        }.map { it.toString().padStart(2, '0') }
    // Looks up startTime's minute in whichever minute list is current. A minute that is not listed
    // falls back to index 0.
    val minuteIndex =
        minutes
            .indexOfFirst { it == startTime.minute.toString().padStart(2, '0') }
            .coerceAtLeast(0)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // Drawn first so it sits behind the wheels in the Box.
        backgroundContent?.invoke(size)
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Each wheel takes a third of the full width, so 300dp gives 100dp wheels. Here the
            // two wheels fill two thirds.
            val pickerSize = DpSize(size.width / 3, size.height)
            // The padded text is parsed back, "09" to 9. withHour keeps the current minute.
            WheelTextPicker(
                size = pickerSize,
                startIndex = hourIndex,
                texts = hours,
                onScrollFinished = { snappedIndex ->
                    val snappedHour = hours[snappedIndex].toInt()
                    internalOnSelectionChange(
                        internalSelection.withHour(snappedHour).coerceIn(minTime, maxTime),
                    )
                    return@WheelTextPicker null
                },
                backgroundContent = null,
            )
            // "05" parses to 5. withMinute keeps the current hour.
            WheelTextPicker(
                size = pickerSize,
                startIndex = minuteIndex,
                texts = minutes,
                onScrollFinished = { snappedIndex ->
                    val snappedMinute = minutes[snappedIndex].toInt()
                    internalOnSelectionChange(
                        internalSelection.withMinute(snappedMinute),
                    )
                    return@WheelTextPicker null
                },
                backgroundContent = null,
            )
        }
    }
}

/**
 * Wheel time picker composable displaying hour, minute pickers and AM/PM pickers
 * in 12 hour format.
 *
 * @param modifier modifier for customizing layout behavior
 * @param startTime start time to be selected when picker appears
 * @param minTime min time that can be picked, all times before [minTime] will be excluded
 * @param maxTime max time that can be picked, all times after [maxTime] will be excluded
 * @param size size of the picker
 * @param backgroundContent content displayed as a background of the central selection on the wheel picker.
 *        It receives [size] of the picker as a parameter.
 * @param onSelectionChanged callback called when time selection is changed
 */
@Composable
internal fun WheelTimePicker12HourFormat(
    modifier: Modifier = Modifier,
    startTime: LocalTime = LocalTime.now(),
    minTime: LocalTime? = null,
    maxTime: LocalTime? = null,
    size: DpSize = WheelPickerDefaults.size,
    backgroundContent: (@Composable (DpSize) -> Unit)? = { pickerSize ->
        WheelPickerDefaults.selectorOverlay(
            size = pickerSize,
        )
    },
    onSelectionChanged: (LocalTime) -> Unit = {},
) {
    // The half is held apart from the time because the hour wheel lists only 1..12 and needs it to
    // map back to 24-hour hours.
    var internalSelection by remember { mutableStateOf(startTime) }
    var internalAmPmValueSelection by remember { mutableStateOf(AmPmValue.amPmValueFromLocalTime(startTime)) }

    val internalOnSelectionChange: (LocalTime) -> Unit =
        {
            internalSelection = it
            onSelectionChanged(it)
        }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        backgroundContent?.invoke(size)
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            val pickerSize = DpSize(size.width / 3, size.height)

            // .value is read at once, so the remembered value is the list itself, rebuilt only
            // when a key changes.
            val amPms =
                remember(minTime, maxTime) {
                    derivedStateOf {
                        getAllowedAmPmValues(minTime, maxTime)
                    }.value
                }

            val hour12s =
                remember(internalAmPmValueSelection, minTime, maxTime) {
                    derivedStateOf {
                        getAllowedHours(internalAmPmValueSelection, minTime, maxTime)
                    }.value
                }

            val minutes =
                remember(internalSelection, internalAmPmValueSelection, minTime, maxTime) {
                    derivedStateOf {
                        getAllowedMinutes(
                            hour12FromLocalTime(internalSelection),
                            internalAmPmValueSelection,
                            minTime,
                            maxTime,
                        )
                    }.value
                }

            // Unlike the 24-hour picker, the start indices here come from internalSelection rather
            // than startTime.
            val hourIndex =
                hour12s
                    .indexOfFirst {
                        it == hour12FromLocalTime(internalSelection)
                    }.coerceAtLeast(0)
            // The picked 1..12 hour is converted with the current half; the minute is kept.
            WheelTextPicker(
                size = pickerSize,
                startIndex = hourIndex,
                texts = hour12s.map { it.toString() },
                onScrollFinished = { snappedIndex ->
                    val snappedHour =
                        AmPmValue.hour12ToHour24(
                            hour12s[snappedIndex],
                            internalAmPmValueSelection,
                        )
                    internalOnSelectionChange(
                        internalSelection.withHour(snappedHour).coerceIn(minTime, maxTime),
                    )
                    return@WheelTextPicker null
                },
                backgroundContent = null,
            )
            val minuteIndex =
                minutes
                    .indexOfFirst { it == internalSelection.minute }
                    .coerceAtLeast(0)
            WheelTextPicker(
                size = pickerSize,
                startIndex = minuteIndex,
                texts = minutes.map { it.toString().padStart(2, '0') },
                onScrollFinished = { snappedIndex ->
                    val snappedMinute = minutes[snappedIndex]
                    internalOnSelectionChange(
                        internalSelection.withMinute(snappedMinute),
                    )
                    return@WheelTextPicker null
                },
                backgroundContent = null,
            )
            val amPmIndex =
                amPms
                    .indexOfFirst { it == AmPmValue.amPmValueFromLocalTime(internalSelection) }
                    .coerceAtLeast(0)
            // Keeps the shown hour and minute, reads them in the new half, and clamps the result
            // into minTime..maxTime, where a null bound means no limit. For example, with maxTime
            // 14:00, switching 3:20 AM to PM gives 15:20, which is clamped to 14:00. The half is
            // stored before the callback so the hour and minute lists are rebuilt for it.
            WheelTextPicker(
                size = pickerSize,
                startIndex = amPmIndex,
                texts = amPms.map { it.toString() },
                onScrollFinished = { snappedIndex ->
                    val snappedAmPm = amPms[snappedIndex]
                    val hour12 = hour12FromLocalTime(internalSelection)
                    val minute = internalSelection.minute
                    val selectionHour24 = AmPmValue.hour12ToHour24(hour12, snappedAmPm)
                    val selectionTime =
                        LocalTime
                            .of(
                                selectionHour24,
                                minute,
                            ).coerceIn(
                                minTime,
                                maxTime,
                            )

                    internalAmPmValueSelection = snappedAmPm
                    internalOnSelectionChange(selectionTime)

                    return@WheelTextPicker null
                },
                backgroundContent = null,
            )
        }
    }
}

private fun getAllowedAmPmValues(
    minTime: LocalTime?,
    maxTime: LocalTime?,
): List<AmPmValue> {
    val beginTime = minTime ?: LocalTime.MIN
    val endTime = maxTime ?: LocalTime.MAX

    val amPmValues = mutableListOf<AmPmValue>()
    val amStartTime = LocalTime.MIN // 00:00
    val amEndTime = LocalTime.NOON.minusSeconds(1)
    val pmStartTime = LocalTime.NOON
    val pmEndTime = LocalTime.MAX // 23:59:59.999_999_999
    // endTime is never before 00:00, so AM is offered whenever the range starts before noon, and
    // PM whenever it ends at or after noon. minTime 13:00 gives only PM, while no bounds give AM
    // and PM.
    if (!endTime.isBefore(amStartTime) && !beginTime.isAfter(amEndTime)) {
        amPmValues.add(AmPmValue.AM)
    }

    if (!endTime.isBefore(pmStartTime) && !beginTime.isAfter(pmEndTime)) {
        amPmValues.add(AmPmValue.PM)
    }
    return amPmValues
}

private fun getAllowedHours(
    selectedAmPm: AmPmValue,
    minTime: LocalTime?,
    maxTime: LocalTime?,
): List<Int> {
    val beginTime = minTime ?: LocalTime.MIN
    val endTime = maxTime ?: LocalTime.MAX

    val hours = mutableListOf<Int>()
    for (hour12 in 1..12) {
        val hour24 = AmPmValue.hour12ToHour24(hour12, selectedAmPm)
        // Only hours are compared and minutes are ignored, so minTime 09:45 still keeps hour 9.
        // Its minutes are trimmed by getAllowedMinutes.
        if (endTime.hour >= hour24 && beginTime.hour <= hour24) {
            hours.add(hour12)
        }
    }

    // 12 is shown first in the wheel
    if (hours.contains(12)) {
        // remove(12) on a MutableList<Int> removes the element 12, not the item at index 12;
        // removeAt is the index form. With no bounds, PM gives [12, 1, 2, ..., 11].
        hours.remove(12)
        hours.add(0, 12)
    }
    return hours
}

private fun getAllowedMinutes(
    selectedHour12: Int,
    selectedAmPm: AmPmValue,
    minTime: LocalTime?,
    maxTime: LocalTime?,
): List<Int> {
    val minutes = mutableListOf<Int>()
    // 0..<60 covers 0 through 59.
    for (minute in 0..<60) {
        val time =
            LocalTime
                .of(AmPmValue.hour12ToHour24(selectedHour12, selectedAmPm), minute)
        // LocalTime.of here has zero seconds, so a minTime of 09:30:15 excludes minute 30 and the
        // list starts at 31. An hour outside the range yields an empty list.
        if (isTimeWithinRange(time, minTime, maxTime)) {
            minutes.add(minute)
        }
    }
    return minutes
}

/**
 * Maps a 24-hour time to the wheel's 1..12 hour: 00:15 gives 12, 09:00 gives 9, 12:05 gives 12 and
 * 13:40 gives 1.
 */
fun hour12FromLocalTime(localTime: LocalTime): Int =
    when {
        localTime.isBetween(LocalTime.of(0, 0), LocalTime.of(0, 59)) -> {
            localTime.hour + 12
        }

        localTime.isBetween(LocalTime.of(1, 0), LocalTime.of(11, 59)) -> {
            localTime.hour
        }

        localTime.isBetween(LocalTime.of(12, 0), LocalTime.of(12, 59)) -> {
            localTime.hour
        }

        localTime.isBetween(LocalTime.of(13, 0), LocalTime.of(23, 59)) -> {
            localTime.hour - 12
        }

        else -> {
            (localTime.hour + 11) % 12 + 1
        }
    }

// startTime is inclusive, endTime is inclusive too
private fun LocalTime.isBetween(
    startTime: LocalTime,
    endTime: LocalTime,
): Boolean = this >= startTime && this <= endTime

// minTime is inclusive, maxTime is inclusive too
private fun isTimeWithinRange(
    time: LocalTime,
    minTime: LocalTime?,
    maxTime: LocalTime?,
): Boolean {
    // A null bound leaves that side open by falling back to MIN or MAX.
    val beginTime = minTime ?: LocalTime.MIN
    val endTime = maxTime ?: LocalTime.MAX
    return !time.isBefore(beginTime) && !time.isAfter(endTime)
}

/**
 * All three lambdas here draw the same default background at the size passed in.
 */
internal val WheelTimePickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

internal val WheelTimePickerLambda2: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

internal val WheelTimePickerLambda3: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}
