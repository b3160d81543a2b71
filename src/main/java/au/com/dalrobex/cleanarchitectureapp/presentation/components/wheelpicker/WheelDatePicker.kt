/*
 * Shows three side-by-side wheels for day, month and year that all read and write one
 * selectedDate. Each wheel's callback replaces one field of selectedDate, clamps the result to
 * minDate..maxDate and reports it through onSelectionChanged. The day and month lists are rebuilt
 * from selectedDate, so a month or year change can shorten the day wheel, while the year list
 * depends only on the bounds. Wheel start positions come from startDate.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import java.text.DateFormatSymbols
import java.time.LocalDate

/**
 * Each wheel gets a third of size's width. The default background draws an arrow indicator and
 * ignores the size it receives; null draws nothing behind the wheels.
 */
@Composable
fun WheelDatePicker(
    modifier: Modifier = Modifier,
    startDate: LocalDate = LocalDate.now(),
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    size: DpSize = WheelPickerDefaults.size,
    backgroundContent: (@Composable (DpSize) -> Unit)? = { dpSize ->
        ArrowIndicatorForIOSPicker(
            Modifier
                .height(60.dp)
                .fillMaxWidth(0.95f)
        )
    },
    onSelectionChanged: (date: LocalDate) -> Unit = {}
) {
    var selectedDate by remember { mutableStateOf(startDate) }
    // Clamping happens before the callback, so the caller only sees dates within the bounds; e.g.
    // with minDate 2024-03-10, moving 2024-04-05 to March gives 2024-03-05, which is stored and
    // reported as 2024-03-10.
    val onSelectionChange = { date: LocalDate ->
        selectedDate = date.clampTo(minDate, maxDate)
        onSelectionChanged(selectedDate)
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        backgroundContent?.invoke(DpSize(width = size.width, height = size.height))

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val itemSize = size.copy(width = size.width / 3)
            // Determine the range of days based on minDate and maxDate
            val daysInMonth: List<Int> = remember(selectedDate, minDate, maxDate) {
                // With a bound set, the list starts at minDate's day only in minDate's own month
                // and year, and ends at maxDate's day only in maxDate's; otherwise it runs 1 to
                // the month's length. Example: February 2024 with maxDate 2024-02-20 gives 1..20,
                // and February 2023 gives 1..28.
                when {
                    minDate != null || maxDate != null -> {
                        val firstDayOfMonth =
                            if (minDate?.month == selectedDate.month && minDate.year == selectedDate.year)
                                minDate.dayOfMonth
                            else 1
                        val lastDayOfMonth = if (maxDate?.month == selectedDate.month && maxDate.year == selectedDate.year)
                                maxDate.dayOfMonth
                            else
                                31
                        (firstDayOfMonth..lastDayOfMonth.coerceAtMost(selectedDate.lengthOfMonth())).toList()
                    }
                    else -> (1..selectedDate.lengthOfMonth()).toList()
                }
            }
            val dayLabels = daysInMonth.map { it.toString() }
            // Looked up from startDate, not the current selection; a day missing from the list
            // starts the wheel at index 0.
            val selectedDayIndex = (daysInMonth.indexOf(startDate.dayOfMonth)).takeIf { it >= 0 } ?: 0

            WheelTextPicker(
                startIndex = selectedDayIndex,
                texts = dayLabels,
                size = itemSize,
                onSelectionChanged = { selectedIndex ->
                    onSelectionChange(selectedDate.withDayOfMonth(daysInMonth[selectedIndex]))
                },
            )

            // Months run from minDate's month in minDate's year to maxDate's month in maxDate's
            // year, else 1..12, paired with the default locale's short names (shortMonths is
            // zero-based). Example: minDate 2024-03-10 in year 2024 gives months 3..12.
            val months: List<Pair<Int, String>> = remember(selectedDate, minDate, maxDate) {
                val isMinDateYear = minDate?.year == selectedDate.year
                val isMaxDateYear = maxDate?.year == selectedDate.year

                val startMonthValue = if (isMinDateYear) minDate?.monthValue ?: 1 else 1
                val endMonthValue = if (isMaxDateYear) maxDate?.monthValue ?: 12 else 12

                val symbols = DateFormatSymbols()
                (startMonthValue..endMonthValue).map { monthValue ->
                    monthValue to symbols.shortMonths[monthValue - 1]
                }
            }
            val monthLabels = months.map { it.second }
            val selectedMonthIndex = months.indexOfFirst { it.first == startDate.monthValue }.takeIf { it >= 0 } ?: 0

            // withMonth moves a day past the new month's end to its last day, e.g. 2024-01-31 to
            // February gives 2024-02-29.
            WheelTextPicker(
                startIndex = selectedMonthIndex,
                texts = monthLabels,
                size = itemSize,
                onSelectionChanged = {
                    onSelectionChange(selectedDate.withMonth(months[it].first))
                },
            )

            // Determine the range of years based on minDate and maxDate
            val years: List<Int> = remember(minDate, maxDate) {
                // Years stay within 1900..2100, narrowed by the bounds; a minDate in 1850 still
                // starts the list at 1900.
                val startYear = minDate?.year?.coerceAtLeast(1900) ?: 1900
                val endYear = maxDate?.year?.coerceAtMost(2100) ?: 2100
                (startYear..endYear).toList()
            }
            val selectedYearIndex = (years.indexOf(startDate.year)).takeIf { it >= 0 } ?: 0

            WheelTextPicker(
                startIndex = selectedYearIndex,
                texts = years.map { it.toString() },
                size = itemSize,
                onSelectionChanged = {
                    onSelectionChange(selectedDate.withYear(years[it]))
                },
            )
        }
    }
}

internal val WheelDatePickerLambda1: @Composable (DpSize) -> Unit = { size: DpSize ->
    WheelPickerDefaults.Background(size)
}

/**
 * minDate is tested before maxDate; a null bound is not enforced.
 */
private fun LocalDate.clampTo(minDate: LocalDate?, maxDate: LocalDate?): LocalDate = when {
    minDate != null && this < minDate -> minDate
    maxDate != null && this > maxDate -> maxDate
    else -> this
}
