/*
 * Lets the user pick a parking date-time inside a closed range and reports each pick through a
 * callback. When the range ends today it shows only a time wheel, which is combined with today's
 * date. Otherwise a two-tab row switches between a date wheel and a time wheel. Those wheels share
 * remembered date and time state, so each pick reports the held date joined with the held time.
 * The allowed times depend on the held date and are recomputed whenever it changes.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.WheelDatePicker
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.WheelTimePicker
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryBase
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlin.ranges.ClosedRange

/**
 * Expects dateTimeRange.start to be no later than its end. A null startDateTime makes every wheel
 * start from the current date and time.
 */
@Composable

fun SetUpParkingWheelPicker(
    startDateTime: LocalDateTime?,
    dateTimeRange: ClosedRange<LocalDateTime>,
    onDateTimeChange: (LocalDateTime) -> Unit
) {

    // When the range ends today only a time can be picked
    if (with(DateUtils) { dateTimeRange.endInclusive.isToday() }) {
        val timePickerModifier = Modifier
            .background(MaterialTheme.colorScheme.backgroundPrimaryBase)

        // The picked time is always joined to LocalDate.now(), not to a date taken from the range.
        // The lambda is remembered per onDateTimeChange, so the wheel gets a stable callback
        // across recompositions.
        WheelTimePicker(
            modifier = timePickerModifier,
            startTime = startDateTime?.toLocalTime() ?: LocalTime.now(),
            minTime = dateTimeRange.start.toLocalTime(),
            maxTime = dateTimeRange.endInclusive.toLocalTime(),
            onSelectionChanged = remember(onDateTimeChange) {
                {  newTime ->
                    onDateTimeChange(newTime.atDate(LocalDate.now()))
                }

            })


    } else {

        // These remember blocks have no keys, so a later change to startDateTime does not reset
        // the held date or time. Both survive tab switches because they live outside the tab
        // content.
        val defaultDate = remember {
            mutableStateOf(startDateTime?.toLocalDate() ?: LocalDate.now())
        }
        val defaultTime = remember {
            mutableStateOf(startDateTime?.toLocalTime() ?: LocalTime.now())
        }
        // Index 0 is the date tab and index 1 is the time tab, matching the order of tabs below.
        val selectedTabIndex = remember { mutableIntStateOf(0) }

        // Allowed times for the selected date: limited on the first and last day of the range
        val timeRange: ClosedRange<LocalTime> = remember(defaultDate.value) {
            // The branches are checked in order, start date first. For a range from 09:00 on day 1
            // to 17:00 on day 3, day 1 gives 09:00..MAX, day 3 gives MIN..17:00, and day 2 gives
            // the whole day.
            when (defaultDate.value) {
                dateTimeRange.start.toLocalDate() -> dateTimeRange.start.toLocalTime()..LocalTime.MAX
                dateTimeRange.endInclusive.toLocalDate() -> LocalTime.MIN..dateTimeRange.endInclusive.toLocalTime()

                else -> LocalTime.MIN..LocalTime.MAX
            }
        }

        val tabs = listOf("Select Date", "Select Time")

        Column(modifier = Modifier.fillMaxWidth(0.8f)) {

            TabRow(selectedTabIndex = selectedTabIndex.intValue) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTabIndex.intValue == index,
                        onClick = remember(selectedTabIndex, index) {
                            {  selectedTabIndex.intValue = index }
                        },
                        modifier = Modifier,
                        text =
                        {
                            Text(title, softWrap = false, maxLines = 1)
                        },
                        selectedContentColor = MaterialTheme.colorScheme.primary,
                        unselectedContentColor = Color.Black
                    )
                }
            }

            // Only the selected tab's wheel is composed. Switching tabs rebuilds the other wheel
            // from its start values rather than from the held state.
            when (selectedTabIndex.intValue )  {

                0 -> {
                    val datePickerModifier = Modifier
                        .background(MaterialTheme.colorScheme.backgroundPrimaryBase)
                        .fillMaxWidth()

                    // A date change also clamps the held time into the new date's allowed times
                    // (the rule timeRange uses), then reports the combined date-time. The wheel
                    // still starts from startDateTime, not from the held date.
                    WheelDatePicker(
                        modifier = datePickerModifier,
                        startDate = startDateTime?.toLocalDate() ?: LocalDate.now(),
                        minDate = dateTimeRange.start.toLocalDate(),
                        maxDate = dateTimeRange.endInclusive.toLocalDate(),
                        onSelectionChanged = {  newDate ->
                            defaultDate.value = newDate
                            defaultTime.value = defaultTime.value.coerceIn(
                                when (newDate) {
                                    // For example, with a held time of 08:00 and a range starting
                                    // at 09:00 on this date, the held time becomes 09:00 before it
                                    // is reported.
                                    dateTimeRange.start.toLocalDate() -> dateTimeRange.start.toLocalTime()..LocalTime.MAX
                                    dateTimeRange.endInclusive.toLocalDate() -> LocalTime.MIN..dateTimeRange.endInclusive.toLocalTime()
                                    else -> LocalTime.MIN..LocalTime.MAX
                                }
                            )
                            onDateTimeChange(LocalDateTime.of(defaultDate.value, defaultTime.value))

                        }
                    )
                }

                1 -> {

                    val timePickerModifier = Modifier
                        .background(MaterialTheme.colorScheme.backgroundPrimaryBase)
                        .fillMaxWidth()

                    // The wheel's start time clamps startDateTime's time into timeRange, not the
                    // held time. For a start of 07:30 and a range of 09:00..MAX, the wheel opens
                    // at 09:00.
                    WheelTimePicker(
                        modifier = timePickerModifier,
                        startTime = (startDateTime?.toLocalTime() ?: LocalTime.now()).coerceIn(timeRange),
                        minTime = timeRange.start,
                        maxTime = timeRange.endInclusive,
                        onSelectionChanged = remember(defaultTime, onDateTimeChange, defaultDate) {
                            { newTime ->
                                defaultTime.value = newTime
                                // The remember keys are the state holders, not their values, so
                                // one lambda is reused. It still reads defaultDate.value at call
                                // time, which picks up a date chosen on the other tab.
                                onDateTimeChange(LocalDateTime.of(defaultDate.value, defaultTime.value))
                            }
                        })
                }

            }

        }


    }




}
