/*
 * Builds duration pickers from separate wheels whose ranges follow the given bounds.
 * WheelDurationPicker splits minutes into days, hours and minutes; WheelDayPicker splits days into
 * 365-day years, 31-day months and days. In both, each wheel stores its own selection, and the
 * lists of the lower wheels are rebuilt from the selections above them, so they shrink at the
 * minimum and maximum ends. Every scroll recombines the three selections, clamps the total to the
 * bounds and emits it in minutes.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import kotlin.math.floor
import kotlin.time.Duration.Companion.minutes

/**
 * Functional component that creates 3 or 2 [WheelTextPicker]s for the duration picker, numbers are
 * limited based on given min and max values.
 * [startDurationInMinutes] Duration in Minutes
 * [maxDurationInMinutes] Duration in Minutes
 * [minDurationInMinutes] Duration in Minutes
 * [size] defines the width and height of the component.
 * [backgroundContent] composable to draw a custom background for wheel.
 * [onSelectionChanged] event is emitted every time wheel selection changes. On this event a
 * duration, formatted in minutes is emitted.
 */

@Composable
fun WheelDurationPicker(
    modifier: Modifier = Modifier,
    startDurationInMinutes: Int,
    minDurationInMinutes: Int,
    maxDurationInMinutes: Int,
    size: DpSize = WheelPickerDefaults.size,
    backgroundContent: @Composable (DpSize.() -> Unit)? = {},
    onSelectionChanged: (Int) -> Unit = {},
) {


    // The start is capped at the maximum only; a start below the minimum is kept as given.
    val startDuration = startDurationInMinutes.coerceAtMost(
        maxDurationInMinutes
    ).minutes

    val minDuration = minDurationInMinutes.minutes
    val maxDuration = maxDurationInMinutes.minutes


    // Each bound splits into whole days, leftover hours and leftover minutes; e.g. 1530 minutes
    // gives 1 day, 1 hour and 30 minutes (1440 + 60 + 30).
    val minDays = minDuration.inWholeDays.toLong()
    val minHours = (minDuration.inWholeHours % 24).toInt()
    val minMinutes = (minDuration.inWholeMinutes % 60).toInt()

    val maxDays = maxDuration.inWholeDays.toLong()
    val maxHours = (maxDuration.inWholeHours % 24).toInt()
    val maxMinutes = (maxDuration.inWholeMinutes % 60).toInt()


    // These selections are remembered once, so later changes to startDurationInMinutes do not
    // reset them.
    var daySelection by remember {
        mutableStateOf(
            startDuration.inWholeDays.toInt()
        )
    }
    var hourSelection by remember {
        mutableStateOf(
            (startDuration.inWholeHours % 24).toInt()
        )
    }
    var minuteSelection by remember {
        mutableStateOf(
            (startDuration.inWholeMinutes % 60).toInt()
        )
    }

    fun internalOnSelectionChange() {
        // Selections are not reset when a wheel's range shrinks, so the sum can pass the max. It
        // is raised to the min and capped at the max.
        val s = (daySelection * 24 * 60) + (hourSelection * 60) + minuteSelection
        // Example: with bounds 30..150, hour 2 and minute 59 add up to 179 and are capped to 150,
        // while hour 0 and minute 10 give 10, raised to 30.
        val m = s.coerceAtLeast(minDurationInMinutes).coerceAtMost(maxDurationInMinutes)
        onSelectionChanged(m)
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        backgroundContent?.invoke(size)

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val wheelPickerSize = DpSize(width = size.width / 3, height = size.height)

            // The day wheel appears only when the bounds span more than one day count; without it
            // daySelection keeps the start's day count.
            val days = (minDays..maxDays).toList()
            if (days.size > 1) {
                // Each wheel stores the snapped value and then emits; returning null leaves the
                // wheel where it snapped.
                WheelTextPicker(
                    texts = days.map { it.toString() },
                    name = "d",
                    startIndex = (days.indexOfFirst { it.toInt() == daySelection }).coerceAtLeast(0),
                    size = wheelPickerSize,
                    onScrollFinished = {
                        daySelection = days[it].toInt()
                        internalOnSelectionChange()
                        return@WheelTextPicker null
                    },
                    backgroundContent = null
                )
            }

            // Recomputed only when daySelection changes. On the minimum day hours start at
            // minHours, on the maximum day they end at maxHours, and between them run 0..23; e.g.
            // bounds 1530..3000 minutes (1 d 1 h 30 m to 2 d 2 h 0 m) give 1..23 on day 1 and 0..2
            // on day 2.
            val hours = remember(daySelection) {
                if (days.size > 1) {
                    when (daySelection) {
                        minDays.toInt() -> {
                            (minHours..23).toList()
                        }

                        maxDays.toInt() -> {
                            (0..maxHours).toList()
                        }

                        else -> (0..23).toList()
                    }
                } else {
                    // Single day count: hours run minHours..maxHours, and a maxHours of 0 yields
                    // just hour 0.
                    if (maxHours == 0) listOf(0)
                    else (minHours..maxHours).toList()
                }
            }

            WheelTextPicker(
                texts = hours.map { it.toString().padStart(2, '0') },
                name = "h",
                startIndex = hours.indexOfFirst { it == hourSelection }.coerceAtLeast(0),
                size = wheelPickerSize,
                onScrollFinished = {
                    hourSelection = hours[it]
                    internalOnSelectionChange()
                    return@WheelTextPicker null
                },
                backgroundContent = null
            )

            // Minutes are narrowed only at an hour that touches a bound: minMinutes..59 at minDays
            // and minHours, 0..maxMinutes at maxDays and maxHours, and 0..maxMinutes across the
            // whole maximum day when maxHours is 0.
            val minutes = remember(daySelection, hourSelection) {
                if (days.size > 1) {
                    when (daySelection) {
                        minDays.toInt() -> {
                            if (hourSelection == minHours) (minMinutes..59).toList()
                            else (0..59).toList()
                        }

                        maxDays.toInt() -> {
                            if (maxHours != 0) {
                                if (hourSelection == maxHours) (0..maxMinutes).toList()
                                else (0..59).toList()
                            } else
                                (0..maxMinutes).toList()
                        }

                        else -> (0..59).toList()
                    }
                } else {
                    // This is the single-day case. If minHours equals a non-zero maxHours, the
                    // minutes run minMinutes..maxMinutes.
                    if (maxHours == 0) (minMinutes..maxMinutes).toList()
                    else if (hourSelection == maxHours && hourSelection == minHours) (minMinutes..maxMinutes).toList()
                    else if (hourSelection == maxHours) (0..maxMinutes).toList()
                    else if (hourSelection == minHours) (minMinutes..59).toList()
                    else (0..59).toList()
                }
            }

            WheelTextPicker(
                texts = minutes.map { it.toString().padStart(2, '0') },
                name = "m",
                startIndex = minutes.indexOfFirst { it == minuteSelection }.coerceAtLeast(0),
                size = wheelPickerSize,
                onScrollFinished = {
                    minuteSelection = minutes[it]
                    internalOnSelectionChange()
                    return@WheelTextPicker null
                },
                backgroundContent = null
            )
        }
    }
}

/**
 * Picks a number of days split into years (365 days), months (31 days) and days, limited by the
 * given min and max values. [onSelectionChanged] emits the selected duration in minutes.
 */
@Composable
fun WheelDayPicker(
    modifier: Modifier = Modifier,
    startDays: Int,
    minDays: Int,
    maxDays: Int,
    size: DpSize = WheelPickerDefaults.size,
    backgroundContent: @Composable (DpSize.() -> Unit)? = {},
    onSelectionChanged: (Int) -> Unit = {},
) {

    // The start is capped at maxDays but not raised to minDays.
    val startDaysCapped = startDays.coerceAtMost(
        maxDays
    )

    // A year counts 365 days and a month 31, so 400 days gives 1 year, 1 month and 4 days (365 +
    // 31 + 4).
    val startYears = floor(startDaysCapped / 365.0).toInt()
    val startMonths = floor((startDaysCapped % 365) / 31.0).toInt()
    // This local shadows the startDays parameter, so from here on startDays means only the day
    // remainder.
    val startDays = (startDaysCapped % 365) % 31


    val minYear = floor(minDays / 365.0).toInt()
    val minMonth = floor((minDays % 365) / 31.0).toInt()
    val minDay = (minDays % 365) % 31

    val maxYear = floor(maxDays / 365.0).toInt()
    val maxMonth = floor((maxDays % 365) / 31.0).toInt()
    val maxDay = (maxDays % 365) % 31

    var yearSelection by remember {
        mutableIntStateOf(
            startYears
        )
    }
    var monthSelection by remember {
        mutableIntStateOf(
            startMonths
        )
    }
    var daySelection by remember {
        mutableIntStateOf(
            startDays
        )
    }

    fun internalOnSelectionChange() {
        // Example: 1 year, 2 months and 3 days is 365 + 62 + 3 = 430 days, emitted as 430 * 1440 =
        // 619200 minutes. coerceIn throws when minDays exceeds maxDays.
        val langth = (yearSelection * 365) + (monthSelection * 31) + daySelection
        onSelectionChanged(langth.coerceIn(minDays, maxDays) * 24 * 60)
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        backgroundContent?.invoke(size)

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val wheelPickerSize = DpSize(width = size.width / 3, height = size.height)

            val years = (minYear..maxYear).toList()
            // The year wheel appears only when the bounds span more than one year count.
            if (years.size > 1) {
                WheelTextPicker(
                    texts = years.map { it.toString() },
                    name = "y",
                    startIndex = years.indexOfFirst { it == yearSelection }.coerceAtLeast(0),
                    size = wheelPickerSize,
                    onScrollFinished = {
                        yearSelection = years[it]
                        internalOnSelectionChange()
                        return@WheelTextPicker null
                    },
                    backgroundContent = null
                )
            }

            // Months are zero-based counts: minMonth..11 in the minimum year, 0..maxMonth in the
            // maximum year and 0..11 between; within a single year minMonth..maxMonth, or only 0
            // when maxMonth is 0.
            val months = remember(yearSelection) {
                if (years.size > 1) {
                    when (yearSelection) {
                        minYear -> {
                            (minMonth..11).toList()
                        }

                        maxYear -> {
                            (0..maxMonth).toList()
                        }

                        else -> (0..11).toList()
                    }
                } else {
                    if (maxMonth == 0) listOf(0)
                    else (minMonth..maxMonth).toList()
                }
            }

            WheelTextPicker(
                texts = months.map { it.toString() },
                name = "m",
                startIndex = months.indexOfFirst { it == monthSelection }.coerceAtLeast(0),
                size = wheelPickerSize,
                onScrollFinished = {
                    monthSelection = months[it]
                    internalOnSelectionChange()
                    return@WheelTextPicker null
                },
                backgroundContent = null
            )

            // Days narrow at the bounds the same way: from minDay in the minimum month, up to
            // maxDay in the maximum month, and 0..maxDay over the whole maximum year when maxMonth
            // is 0.
            val days = remember(yearSelection, monthSelection) {
                // Eleven 31-day months make 341 days, so month 11 holds the last 24 days of a
                // 365-day year (0..23); other months hold 0..30.
                val daysInLastMonth = (if (monthSelection == 11) 24 else 31) - 1

                if (years.size > 1) {
                    when (yearSelection) {
                        minYear -> {
                            if (monthSelection == minMonth) (minDay..daysInLastMonth).toList()
                            else (0..daysInLastMonth).toList()
                        }

                        maxYear -> {
                            if (maxMonth != 0) {
                                if (monthSelection == maxMonth) (0..maxDay).toList()
                                else (0..daysInLastMonth).toList()
                            } else
                                (0..maxDay).toList()
                        }

                        else -> (0..daysInLastMonth).toList()
                    }
                } else {
                    // Single year: if maxMonth is 0 the days run minDay..maxDay; otherwise the
                    // maximum month is checked before the minimum month.
                    if (maxMonth != 0) {
                        if (monthSelection == maxMonth) (0..maxDay).toList()
                        else if (monthSelection == minMonth) (minDay..daysInLastMonth).toList()
                        else (0..daysInLastMonth).toList()
                    } else (minDay..maxDay).toList()
                }
            }

            WheelTextPicker(
                texts = days.map { it.toString() },
                name = "d",
                startIndex = days.indexOfFirst { it == daySelection }.coerceAtLeast(0),
                size = wheelPickerSize,
                onScrollFinished = {
                    daySelection = days[it]
                    internalOnSelectionChange()
                    return@WheelTextPicker null
                },
                backgroundContent = null
            )
        }
    }
}

/**
 * Draws the default selection band at the given size, as does the next value.
 */
internal val WheelDurationPickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

internal val WheelDurationPickerLambda2: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}
