/*
 * Draws the parking timer: an optional prebook start-date button, the end-time label, a duration
 * button, a small pointer triangle, and a horizontally scrolling row of duration slots placed
 * between two spacer items. The row's scroll position lives in
 * setUpParkingScreenParams.timeSelectorListState. One effect watches the visible items, finds the
 * slot nearest the screen centre, and writes that slot's value into timeSelectedState with haptic
 * feedback. A second effect waits until scrolling stops, then either jumps to a pending position
 * or lets the list settle by a snap fling. The row's height comes from peekHeight minus the
 * measured top section, kept within constant bounds, and helper functions choose tick sizes and
 * labels for minute or day slots.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import au.com.dalrobex.PTApplication
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DisplayUtils
import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingConstants
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.utils.SetUpParkingUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelSecondary

import kotlin.math.abs

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest

/**
 * Keeps the list scroll and timeSelectedState in step in both directions: scrolling writes the
 * centred value, and a pendingScrollPosition moves the list. peekHeight is the total height the
 * view should fill, and the selector row gets what is left after the top section.
 */
@Composable
fun SetUpParkingTimerView(
    setUpParkingScreenParams: SetUpParkingScreenParams,
    peekHeight: Dp
) {

    val context = LocalContext.current
    val view = LocalView.current
    // Snap detection compares item offsets in physical pixels against half this width, so it
    // assumes the row spans the full screen width.
    val screenWidthPx = context.resources.displayMetrics.widthPixels

    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp.dp


    // Height of the top section, set by onSizeChanged. It starts at 0, so the first composition
    // sizes the selector from all of peekHeight.
    var timeHeight by remember { mutableStateOf(0.dp) }
    // Kept as a MutableState object, not a delegate, so it can be passed to timeSlotItem; the
    // height calculation below reads its value.
    val textHeight = remember { mutableStateOf(0.dp) }

    val isMultidayParking = setUpParkingScreenParams.isMultidayParking.value

    // Recomputed only when the parking mode changes.
    val timeSelectorItemSpacing = remember(isMultidayParking) {
        SetUpParkingConstants.timeSelectorItemSpacing(isMultidayParking)
    }

    // When allowDurationSelect is false, the colours switch to the disabled pair, and the same
    // flag turns off both button clicks and user scrolling.
    val timeSliderForegroundColor =
        if (setUpParkingScreenParams.allowDurationSelect.value) {
            colorResource(id = R.color.button_slider_text)
        } else {
            colorResource(id = R.color.label_primary)
        }

    val timeSliderBackgroundColor =
        if (setUpParkingScreenParams.allowDurationSelect.value) {
            colorResource(id = R.color.button_slider_background)
        } else {
            colorResource(id = R.color.button_disabled_background)
        }

    // The range is inclusive. For example, min 5 and max 8 give values 5,6,7,8 at indices 0..3,
    // which sit at list positions 1..4 after the leading spacer.
    val timeSelectorRange = setUpParkingScreenParams.minDuration.value..setUpParkingScreenParams.maxDuration.value
    val timeSelectorValues = timeSelectorRange.toList()
    // Lets the long-lived effect below read the current values without restarting when the range
    // changes.
    val currentTimeSelectorValues by rememberUpdatedState(timeSelectorValues)

    val timeSelected by setUpParkingScreenParams.timeSelectedState.collectAsStateWithLifecycle()

    // The same snap behaviour serves user flings and the programmatic settle in the second effect.
    val flingBehavior = rememberSnapFlingBehavior(
        lazyListState = setUpParkingScreenParams.timeSelectorListState
    )


    // Keep track of scroll state
    val isScrolling = remember {
        // derivedStateOf makes readers react only when the boolean flips, not on every scroll
        // frame.
        derivedStateOf { setUpParkingScreenParams.timeSelectorListState.isScrollInProgress }
    }

    // Track the currently snapped item index
    val snappedTimeSlotIndex = remember { mutableIntStateOf(-1) }


    // Keyed on the list state, so it runs for as long as that state is in use. snapshotFlow emits
    // again on every change to visible item layout, which means every scroll frame.
    LaunchedEffect(setUpParkingScreenParams.timeSelectorListState) {
        snapshotFlow {
            setUpParkingScreenParams.timeSelectorListState.layoutInfo.visibleItemsInfo
        }
            .mapLatest { visibleItems ->
                val centerPositionPixels = screenWidthPx / 2

                // The list is empty before its first layout.
                if (visibleItems.isEmpty()) return@mapLatest -1

                // Find item closest to center
                val centerSlot = visibleItems.minByOrNull { item ->
                    val itemCenter = item.offset + item.size / 2
                    // Example: on a 1080 px screen the centre is 540. An item at offset 500 with
                    // size 100 has its centre at 550, a distance of 10.
                    abs(itemCenter - centerPositionPixels)
                } ?: return@mapLatest -1

                // In the example, 500 < 540 < 600, so the centre lies inside the item. isSnap
                // covers the centre landing exactly on either edge. If the centre falls in the
                // spacing gap, the result is -1.
                val isMidSnap =
                    (centerSlot.offset < centerPositionPixels && centerPositionPixels < centerSlot.offset + centerSlot.size)
                val isSnap =
                    (centerSlot.offset == centerPositionPixels || centerSlot.offset + centerSlot.size == centerPositionPixels)

                // Subtracting 1 turns a list position into a timeSelectorValues index, and the
                // leading spacer clamps to the first value. The trailing spacer maps to one past
                // the last value, which getOrNull turns into an early return.
                if (isMidSnap || isSnap) {
                    // Item 0 is the leading spacer
                    val adjustedIndex = centerSlot.index - 1
                    // Ensure we don't go below 0
                    return@mapLatest maxOf(0, adjustedIndex)
                }

                // Scroll is in progress without landing on a slot
                -1
            }
            .distinctUntilChanged()
            .collectLatest { index ->
                // Only update if we found a valid index and it's changed
                if (index >= 0 && index != snappedTimeSlotIndex.intValue) {

                    // Recorded before the lookup, so an index with no matching value is still
                    // stored. The same state object is handed to every timeSlotItem.
                    snappedTimeSlotIndex.intValue = index
                    val currentSlot = currentTimeSelectorValues.getOrNull(index) ?: return@collectLatest
                    // Writes only on a real change, so the haptic fires once per new value and the
                    // effect below, which is keyed on timeSelected, restarts only then.
                    if (setUpParkingScreenParams.timeSelectedState.value != currentSlot) {
                        setUpParkingScreenParams.timeSelectedState.value = currentSlot

                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    }

                }
            }
    }

    // Restarts when a pending position arrives, when the selection changes, or when scrolling
    // starts or stops. It acts only while the list is idle, so it never competes with a drag in
    // progress.
    LaunchedEffect(
        setUpParkingScreenParams.pendingScrollPosition.value,
        timeSelected,
        isScrolling.value
    ) {
        if (!isScrolling.value) {

            val pendingScrollPosition = setUpParkingScreenParams.pendingScrollPosition.value

            if (pendingScrollPosition != null) {
                // Skip scroll if this position is already selected
                if (pendingScrollPosition.first == timeSelected) {
                    // Clearing the pending position restarts this effect with null, which takes
                    // the settle branch.
                    setUpParkingScreenParams.pendingScrollPosition.value = null
                    return@LaunchedEffect
                }

                // The pending position holds a value, converted here to its index. The negative
                // offset of half the screen width puts the item's leading edge at the screen
                // centre, the edge case isSnap accepts. The pending value is not cleared here:
                // once the scroll lands, the flow above writes timeSelected, this effect restarts,
                // and the equality check clears it.
                val pos = timeSelectorValues.indexOf(pendingScrollPosition.first)

                // +1 skips the leading spacer item
                setUpParkingScreenParams.timeSelectorListState.scrollToItem(pos + 1, -(screenWidthPx / 2))
            } else {
                // Settle the list onto the nearest slot, flinging from near rest as FlingAction does
                setUpParkingScreenParams.timeSelectorListState.scroll {
                    // The velocity is in pixels per second, so 1 is effectively at rest, and the
                    // snap behaviour moves to the closest slot instead of travelling.
                    with(flingBehavior) {
                        performFling(1f)
                    }
                }
            }

        }
    }


    // The outer column stacks the measured top section above the selector row.
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        // Converts the measured pixel height to dp. A change here, such as the prebook section
        // appearing, resizes the selector row below.
        Column(
            modifier = Modifier
                .onSizeChanged { size ->
                    timeHeight = DisplayUtils.toDp(size.height, context.resources)
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Shown only for prebooked zones. Tapping opens the time picker dialog when selection
            // is allowed.
            if(setUpParkingScreenParams.isPrebookedZone.value){
                Text(
                    stringResource(R.string.start),
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    color = getLabelSecondary(MaterialTheme.colorScheme),
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )

                Spacer(Modifier.height(8.dp))

                Surface(
                    modifier = Modifier
                        .clickable(
                            enabled = setUpParkingScreenParams.allowDurationSelect.value,
                            onClick = {
                                setUpParkingScreenParams.timePickerDialogState.show()
                            }
                        ),
                    shape = RoundedCornerShape(8.dp),
                    color = timeSliderBackgroundColor
                ) {
                    Box(
                        modifier = Modifier.padding(horizontal = 8.dp),
                        contentAlignment = Alignment.TopStart
                    ) {

                        // Both values go to SetUpParkingUtils, which builds the displayed label.
                        val prebookStartDateTime = setUpParkingScreenParams.prebookStartDateTime.value
                        val tariffStartDateTime = setUpParkingScreenParams.tariffStartDateTime.value

                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Outlined.CalendarMonth,
                                null,
                                modifier = Modifier
                                    .size(24.dp),
                                tint = timeSliderForegroundColor
                            )

                            Spacer(Modifier.width(8.dp))

                            Text(
                                SetUpParkingUtils.getPrebookDateTimeDisplay(
                                    prebookStartDateTime,
                                    tariffStartDateTime
                                ),
                                color = timeSliderForegroundColor,
                                modifier = Modifier,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.displaySmall,
                            )

                            Spacer(Modifier.width(8.dp))

                            Icon(
                                Icons.Outlined.KeyboardArrowDown,
                                null,
                                modifier = Modifier
                                    .size(16.dp),
                                tint = timeSliderForegroundColor
                            )

                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
            }

            // The end-time text comes ready-made from the params, not computed here.
            Text(
                setUpParkingScreenParams.endTimeString.value,
                modifier = Modifier
                    .padding(horizontal = 16.dp),
                color = getLabelSecondary(MaterialTheme.colorScheme),
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )

            Spacer(Modifier.height(8.dp))

            // Opens the duration picker dialog and is disabled by the same flag as the row.
            Surface(
                modifier = Modifier
                    .clickable(
                        enabled = setUpParkingScreenParams.allowDurationSelect.value,
                        onClick = {
                            setUpParkingScreenParams.durationPickerDialogState.show()
                        }
                    ),
                shape = RoundedCornerShape(8.dp),
                color = timeSliderBackgroundColor
            ) {
                Box(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        Icon(
                            Icons.Outlined.Schedule,
                            null,
                            modifier = Modifier
                                .size(24.dp),
                            tint = timeSliderForegroundColor
                        )

                        Spacer(Modifier.width(8.dp))

                        // Shows the params' string state, not a formatting of timeSelected done
                        // here.
                        Text(
                            setUpParkingScreenParams.timeSelectedStringState.value,
                            color = timeSliderForegroundColor,
                            modifier = Modifier,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.displayMedium
                        )

                        Spacer(Modifier.width(8.dp))

                        Icon(
                            Icons.Outlined.KeyboardArrowDown,
                            null,
                            modifier = Modifier
                                .size(16.dp),
                            tint = timeSliderForegroundColor
                        )

                    }
                }
            }

            // The path runs from bottom-centre to top-right to top-left and back, drawing a
            // downward triangle in the button colour under the duration button.
            Canvas(modifier = Modifier
                .size(16.dp)) {
                val trianglePath = Path().apply {
                    moveTo(size.width / 2f, size.height)
                    lineTo(size.width, 0f)
                    lineTo(0f, 0f)
                    lineTo(size.width / 2f, size.height)
                }
                drawPath(path = trianglePath, color = timeSliderBackgroundColor)
            }

        }


        // Height left below the time display, shared by the selector and two text rows
        var extraHeight = peekHeight - timeHeight

        // Example: peekHeight 200dp, timeHeight 120dp and textHeight 10dp give extraHeight 80dp
        // and a selector height of (80 - 20) / 1.5 = 40dp.
        var timeSelectorHeight = (extraHeight - 2 * textHeight.value) / 1.5f


        // After clamping, extraHeight is recomputed from the clamped height, so each slot receives
        // two values that still keep the 1.5 ratio and the two text rows.
        if (timeSelectorHeight < SetUpParkingConstants.timeSelectorMinHeight) {
            timeSelectorHeight = SetUpParkingConstants.timeSelectorMinHeight
            extraHeight = (timeSelectorHeight * 1.5f) + 2 * textHeight.value
        } else if (timeSelectorHeight > SetUpParkingConstants.timeSelectorMaxHeight) {
            timeSelectorHeight = SetUpParkingConstants.timeSelectorMaxHeight
            extraHeight = (timeSelectorHeight * 1.5f) + 2 * textHeight.value
        }

        // userScrollEnabled blocks only touch input, so the programmatic scrolls in both effects
        // still move the list.
        LazyRow(
            state = setUpParkingScreenParams.timeSelectorListState,
            horizontalArrangement = Arrangement.spacedBy(timeSelectorItemSpacing),
            verticalAlignment = Alignment.CenterVertically,
            flingBehavior = flingBehavior,
            userScrollEnabled = setUpParkingScreenParams.allowDurationSelect.value
        ) {

            // The index arithmetic above (+1 when scrolling, -1 when snapping) relies on this
            // being the only item before the slots.
            item {
                leadingSpacer(screenWidthDp, timeSelectorItemSpacing)
            }

            // Keys are positions in timeSelectorValues, not slot values, so when the range
            // changes, items are matched by position.
            timeSelectorValues.forEachIndexed { i, durSlot ->
                item(key = i) {
                    timeSlotItem(
                        durSlot,
                        isMultidayParking,
                        extraHeight,
                        timeSelectorHeight,
                        setUpParkingScreenParams,
                        i,
                        timeSliderForegroundColor,
                        snappedTimeSlotIndex,
                        textHeight,
                        context
                    )
                }
            }
            // Last list item after the slots. Snap detection maps it to index
            // timeSelectorValues.size, which matches no value.
            item {
                trailingSpacer(screenWidthDp, timeSelectorItemSpacing)
            }

        }
    }
}

/**
 * For multiday parking, a value is tall when DAYS_IN_MONTHS has a non-null entry for it. Otherwise
 * every multiple of 10 is tall, so 30 is tall and 35 is not.
 */
internal fun isTallLine(timeSlotValue: Int, isMultidayParking: Boolean): Boolean {
    return if (isMultidayParking) {
        TicketDisplayUtils.DAYS_IN_MONTHS[timeSlotValue] != null
    } else {
        timeSlotValue % 10 == 0
    }
}

/**
 * Multiday uses every seventh value, and minutes use multiples of 5. A value can be both medium
 * and tall, for example 20 minutes.
 */
internal fun isMediumLine(timeSlotValue: Int, isMultidayParking: Boolean): Boolean {
    return if (isMultidayParking) {
        (timeSlotValue % 7 == 0)
    } else {
        timeSlotValue % 5 == 0
    }
}

/**
 * Multiday values are days. For example, 14 gives "2" plus the plural form for weeks, and 3
 * becomes 3 * 24 * 60 = 4320 minutes for getDurationDisplayString. Other values are treated as
 * minutes.
 */
internal fun timelineString(
    timeSlotValue: Int,
    isMultidayParking: Boolean
): String {

    return if (isMultidayParking) {
        if (timeSlotValue % 7 == 0) {
            // week
            val numWeeks = timeSlotValue / 7
            // The quantity passed is only ever 1 or 2, which selects between the singular and
            // plural forms. Resources come from the application context, so this runs outside
            // composition.
            val weeksStr = PTApplication.getContext().getResources()
                .getQuantityString(R.plurals.weeks, if (numWeeks == 1) 1 else 2)
            "$numWeeks $weeksStr"
        } else {
            TicketDisplayUtils.getDurationDisplayString(
                timeSlotValue * 24 * 60,
                true
            )
        }

    } else {
        with(ParkingTimeUtils) { timeSlotValue.minutesToTimeString() }
    }
}

/**
 * Splits on single spaces and stacks one single-line Text per word, anchored to the bottom-start
 * of the enclosing Box. Consecutive spaces produce empty lines. The column's size goes to
 * onSizeChanged.
 */
@Composable
internal fun BoxScope.SplitBySpacePerLineText(
    text: String,
    onSizeChanged: (IntSize) -> Unit
) {

    Column(
        modifier = Modifier
            .align(Alignment.BottomStart)
            .onSizeChanged(onSizeChanged),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally

    ) {
        text.split(" ").forEach {
            Text(
                it,
                color = getLabelSecondary(MaterialTheme.colorScheme),
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1
            )
        }
    }
}

/**
 * Renders with the mock params and a fixed 200dp peek height.
 */
@Preview(showBackground = true)
@Composable
fun SetUpParkingTimerViewPreview() {
    SetUpParkingTimerView(
        SetUpParkingScreenParams.MOCK,
        200.dp
    )
}
