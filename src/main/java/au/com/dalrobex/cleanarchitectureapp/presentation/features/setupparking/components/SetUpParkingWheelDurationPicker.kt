/*
 * Shows a wheel picker for choosing a parking duration and passes each pick to onSelectionChanged.
 * With no permitted list, it shows either a free-range minute picker or, for multiday parking, a
 * day picker whose bounds come from the minute values. With a non-empty permitted list, a private
 * picker shows only those values as labelled text rows. That picker keeps its own remembered
 * selection, which sets the row the wheel starts on.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.WheelDayPicker
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.WheelDurationPicker
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.WheelPickerDefaults
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.WheelTextPicker
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryBase

@Composable
fun SetUpParkingWheelDurationPicker(
    startDurationInMinutes: Int,
    minDurationInMinutes: Int,
    maxDurationInMinutes: Int,
    isMultidayParking: Boolean,
    normalisedPermittedDurations: List<Int>? = null,
    onSelectionChanged: (selectedValue: Int) -> Unit = {}
) {
    if (normalisedPermittedDurations.isNullOrEmpty()) {
        if (!isMultidayParking) {
            WheelDurationPicker(
                modifier = Modifier.background(color = MaterialTheme.colorScheme.getBackgroundPrimaryBase()),
                startDurationInMinutes = startDurationInMinutes,
                minDurationInMinutes = minDurationInMinutes,
                maxDurationInMinutes = maxDurationInMinutes,
                onSelectionChanged = onSelectionChanged
            )
        } else {
            // 1440 minutes per day
            WheelDayPicker(
                modifier = Modifier.background(color = MaterialTheme.colorScheme.getBackgroundPrimaryBase()),
                startDays = startDurationInMinutes / TicketDisplayUtils.MINUTES_IN_DAY,
                minDays = minDurationInMinutes / TicketDisplayUtils.MINUTES_IN_DAY,
                maxDays = maxDurationInMinutes / TicketDisplayUtils.MINUTES_IN_DAY,
                onSelectionChanged = onSelectionChanged
            )
        }
    } else {
        // A non-empty permitted list replaces the min and max bounds, which are not passed on.
        WheelPermittedDurationPicker(
            startDurationInMinutes = startDurationInMinutes,
            normalisedPermittedDurations = normalisedPermittedDurations,
            isMultidayParking = isMultidayParking,
            onSelectionChanged = onSelectionChanged
        )
    }
}

@Composable
private fun WheelPermittedDurationPicker(
    startDurationInMinutes: Int,
    normalisedPermittedDurations: List<Int>,
    isMultidayParking: Boolean,
    onSelectionChanged: (selectedValue: Int) -> Unit = {}
) {
    // Multiplying each day count by MINUTES_IN_DAY means selections are reported in minutes in
    // both modes.
    val durations = if (isMultidayParking) {
        // In multi-day mode the durations are given in days. Convert to minutes.
        normalisedPermittedDurations.map { it * TicketDisplayUtils.MINUTES_IN_DAY }
    } else {
        normalisedPermittedDurations
    }
    // associateWith keys on the duration, so duplicate durations collapse into one row. The
    // resulting pairs link each minute value to its label in first-seen order.
    val displayItems = durations.associateWith { duration ->
        TicketDisplayUtils.getDurationDisplayString(duration, isMultidayParking)
    }.toList()

    // Nothing is drawn for an empty list, since there would be no row to start on or select.
    if (displayItems.isEmpty()) return

    val itemHeight = WheelPickerDefaults.size.height
    // remember has no key, so startDurationInMinutes is read only on first composition, and later
    // changes to it do not reset the selection.
    var selectedDurationInMinutes by remember { mutableIntStateOf(startDurationInMinutes) }
    // The state is stored before the callback runs, so that recomposition keeps startIndex on the
    // row just picked.
    val internalOnSelectionChange = { durationInMinutes: Int ->
        selectedDurationInMinutes = durationInMinutes
        onSelectionChanged(selectedDurationInMinutes)
    }
    Box(
        modifier = Modifier.background(color = MaterialTheme.colorScheme.getBackgroundPrimaryBase()),
        contentAlignment = Alignment.Center
    ) {
        WheelPickerDefaults.Background(WheelPickerDefaults.size)
        Row(
            verticalAlignment = Alignment.Top
        ) {
            // A selection that is not in the list gives -1, which is clamped to the first row:
            // start 90 with durations 60 and 120 starts on 60.
            WheelTextPicker(
                startIndex = displayItems.indexOfFirst { it.first == selectedDurationInMinutes }
                    .coerceAtLeast(0),
                texts = displayItems.map { it.second },
                size = DpSize(WheelPickerDefaults.size.width, itemHeight),
                onSelectionChanged = { selectedIndex ->
                    internalOnSelectionChange(displayItems[selectedIndex].first)
                    null
                },
                textStyle = null
            )
        }
    }
}
