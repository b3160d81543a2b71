/*
 * Shows a modal bottom sheet where the user picks a date on a Material calendar and a time on a
 * wheel, then hands back the pair as one LocalDateTime. The caller owns visibility through a
 * shared MutableState, which the sheet sets to false on dismiss. The date lives in a
 * DatePickerState as UTC-midnight epoch millis and the time lives in a separately remembered
 * MutableState. An effect resets the time to now whenever the chosen date becomes today. The time
 * wheel opens in a persistent tooltip anchored to a button, placed by a custom
 * PopupPositionProvider.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider

import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexDragHandle
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons.DalroBexPrimaryButton
import au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker.WheelTimePicker
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundInverse
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryElevated
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonTertiaryForeground

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.FormatStyle
import java.util.Date

import kotlinx.coroutines.launch

/**
 * The Reset action appears only when onResetClicked is non-null, and the Apply button only when
 * onApplyClicked is non-null. Applying does not close the sheet, so the caller must set
 * showBottomsheet to false itself if it wants the sheet hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DalroBexDateTimePickerBottomsheet(
    showBottomsheet: MutableState<Boolean>,
    startDateTime: LocalDateTime,
    onApplyClicked: ((dateTime: LocalDateTime) -> Unit)? = null,
    onResetClicked: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
) {
    // DatePicker identifies days by their UTC-midnight millis, so the start date is converted at
    // UTC rather than the device zone to match the picker's day value exactly.
    val startLocalDate = startDateTime.toLocalDate()
    // For example, 2024-03-08 becomes 1709856000000.
    val startLocalDateUtcMillis = startLocalDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    // Only dates from the start date up to one year later can be picked
    val datePickerState =
        rememberDatePickerState(
            initialSelectedDateMillis = startLocalDateUtcMillis,
            selectableDates =
                object : SelectableDates {
                    // Both bounds are inclusive, and the upper bound is recomputed on every call.
                    // With a start of 2024-03-08, days from 2024-03-08 through 2025-03-08 can be
                    // picked.
                    override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                        val maxDateUtcMillis =
                            startLocalDate
                                .plusYears(1)
                                .atStartOfDay(ZoneOffset.UTC)
                                .toInstant()
                                .toEpochMilli()
                        return startLocalDateUtcMillis <= utcTimeMillis &&
                            utcTimeMillis <= maxDateUtcMillis
                    }

                    // plusYears(1).year is always the start year plus one, so exactly two years
                    // are offered, even though most days of the second year fail isSelectableDate.
                    override fun isSelectableYear(year: Int): Boolean {
                        val minYear = startLocalDate.year
                        val maxYear = startLocalDate.plusYears(1).year
                        return minYear <= year && year <= maxYear
                    }
                },
        )

    // Reading selectedDateMillis here, outside remember, makes it the key, so the derived date is
    // rebuilt whenever the picker selection changes.
    val selectedDateMillis = datePickerState.selectedDateMillis
    val dateSelected =
        remember(selectedDateMillis) {
            derivedStateOf {
                // A null selection falls back to the start date, so dateSelected never holds null.
                datePickerState.selectedDateMillis?.let { DateUtils.toLocalDate(Date(it)) } ?: startDateTime.toLocalDate()
            }
        }

    // Because there is no key, a later change to startDateTime does not reset the chosen time
    // while this composable stays in the composition.
    val timeSelected = remember { mutableStateOf(startDateTime.toLocalTime()) }

    // This runs on first composition and on each date change. Picking today overwrites any earlier
    // time with the current time, while other dates keep the previous time. "Today" comes from
    // LocalDate.now() in the system default zone.
    LaunchedEffect(dateSelected.value) {
        val isToday = dateSelected.value == LocalDate.now()
        if (isToday) {
            timeSelected.value = LocalTime.now()
        }
    }

    // The sheet state is created inside the visibility block, so every showing starts from a
    // fresh, fully expanded state.
    AnimatedVisibility(visible = showBottomsheet.value) {
        val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // The shared flag is cleared before the caller's onDismiss runs, so the callback already
        // sees the sheet as hidden.
        ModalBottomSheet(
            onDismissRequest = {
                showBottomsheet.value = false
                onDismiss?.invoke()
            },
            sheetState = bottomSheetState,
            dragHandle = {
                Box(modifier = Modifier.fillMaxWidth()) {
                    DalroBexDragHandle(Modifier.align(Alignment.TopCenter))

                    // Inside the nested let below, the first `it` is today's LocalDate. The final
                    // `it()` is the outer non-null onResetClicked, called after both the date and
                    // the time are set to now.
                    onResetClicked?.let {
                        TextButton(
                            onClick = {
                                datePickerState.selectedDateMillis =
                                    LocalDate.now().let {
                                        it
                                            .atStartOfDay(
                                                ZoneOffset.UTC,
                                            ).toInstant()
                                            .toEpochMilli()
                                    }
                                timeSelected.value = LocalTime.now()
                                it()
                            },
                            modifier = Modifier.align(Alignment.CenterEnd),
                        ) {
                            Text(text = stringResource(au.com.dalrobex.R.string.reset))
                        }
                    }
                }
            },
            contentWindowInsets = { BottomSheetDefaults.windowInsets.only(WindowInsetsSides.Bottom) },
        ) {
            // Vertical scrolling lets the calendar, the time row and the button fit on short
            // screens.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                val keyboardController = LocalSoftwareKeyboardController.current
                // SideEffect runs after every successful recomposition of this column, so the soft
                // keyboard is hidden each time the content recomposes.
                SideEffect {
                    keyboardController?.hide()
                }

                // The mode toggle lets the user switch to text entry, which is still limited by
                // the same selectableDates rules.
                DatePicker(
                    state = datePickerState,
                    title = null,
                    showModeToggle = true,
                )

                // On today's date, times before now cannot be picked
                val timeMin =
                    dateSelected.value.let {
                        // LocalTime.now() is read at composition time, so the minimum only moves
                        // forward when this content recomposes.
                        if (dateSelected.value == LocalDate.now()) {
                            LocalTime.now()
                        } else {
                            null
                        }
                    }

                // Writing the new time back into timeSelected recomposes the sheet, so the button
                // label shows the selection.
                WheelTimePickerTooltip(timeSelected.value, timeMin) {
                    timeSelected.value = it
                }

                Spacer(modifier = Modifier.height(16.dp))

                if (onApplyClicked != null) {
                    DalroBexPrimaryButton(
                        modifier = Modifier.fillMaxWidth(),
                        text = stringResource(au.com.dalrobex.R.string.apply),
                        onClick = {
                            onApplyClicked.invoke(LocalDateTime.of(dateSelected.value, timeSelected.value))
                        },
                    )
                }
            }
        }
    }
}

/**
 * Shows a "Time" label next to a button that displays the current time. Pressing the button opens
 * a persistent tooltip holding the time wheel. With user input disabled, the tooltip does not
 * react to long-press or hover, so only the button opens it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WheelTimePickerTooltip(
    time: LocalTime,
    timeMin: LocalTime?,
    onTimeChange: (LocalTime) -> Unit,
) {
    // A persistent tooltip stays open until it is dismissed instead of timing out, which leaves
    // time to scroll the wheel.
    val tooltipState =
        rememberTooltipState(
            isPersistent = true,
        )
    val coroutineScope = rememberCoroutineScope()

    // The time text animates to the primary colour while the wheel is open and back to
    // backgroundInverse when it closes.
    val timeBtnColor by
        animateColorAsState(
            label = "timeBtnColor",
            targetValue =
                if (tooltipState.isVisible) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.backgroundInverse
                },
        )

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = 24.dp,
                    top = 0.dp,
                    end = 12.dp,
                    bottom = 24.dp,
                ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Time",
            style = MaterialTheme.typography.titleLarge,
        )

        TooltipBox(
            positionProvider =
                rememberTooltipPositionProvider(offset = DpOffset((-48).dp, 0.dp)),
            tooltip = {
                PlainTooltip(
                    shape = RoundedCornerShape(12.dp),
                    contentColor = MaterialTheme.colorScheme.backgroundInverse,
                    containerColor = MaterialTheme.colorScheme.backgroundPrimaryElevated,
                ) {
                    // Each wheel change goes straight to onTimeChange. The wheel starts at
                    // whatever time the parent currently holds.
                    WheelTimePicker(
                        modifier =
                            Modifier
                                .background(MaterialTheme.colorScheme.backgroundPrimaryElevated),
                        startTime = time,
                        minTime = timeMin,
                        onSelectionChanged = onTimeChange,
                    )
                }
            },
            enableUserInput = false,
            state = tooltipState,
        ) {
            DalroBexButton(
                onClick = {
                    coroutineScope.launch {
                        // show() is a suspend function, so it is launched in the
                        // composition-scoped coroutine scope.
                        tooltipState.show()
                    }
                },
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.backgroundPrimaryElevated,
                        contentColor = MaterialTheme.colorScheme.buttonTertiaryForeground,
                    ),
                text = {
                    Text(
                        text = Formatter.formatTime(time, FormatStyle.SHORT),
                        color = timeBtnColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                },
            ) {
            }
        }
    }
}

// Places the tooltip centred above the anchor, or below it when there is no room above
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun rememberTooltipPositionProvider(
    offset: DpOffset,
    tooltipAnchorSpacing: Dp = 4.dp,
): PopupPositionProvider {
    // Dp values are turned into whole pixels here because calculatePosition works in IntOffset.
    val density = LocalDensity.current
    val tooltipAnchorSpacingPx = with(density) { tooltipAnchorSpacing.roundToPx() }
    val xOffset = with(density) { offset.x.roundToPx() }
    val yOffset = with(density) { offset.y.roundToPx() }
    // Only the spacing is a key, so the x and y offsets are captured when the provider is first
    // created.
    return remember(tooltipAnchorSpacingPx) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // This centres the popup horizontally over the anchor, then adds xOffset. For
                // example, anchor left 100 and width 200, popup width 300, xOffset -96 gives -96 +
                // 100 - 50 = -46. Integer division truncates odd differences.
                val x = xOffset + anchorBounds.left + (anchorBounds.width - popupContentSize.width) / 2
                val y =
                    if (yOffset + anchorBounds.top - popupContentSize.height - tooltipAnchorSpacingPx < 0) {
                        // The below-anchor position adds the spacing but not yOffset.
                        anchorBounds.bottom + tooltipAnchorSpacingPx
                    } else {
                        yOffset + anchorBounds.top - popupContentSize.height - tooltipAnchorSpacingPx
                    }
                return IntOffset(x, y)
            }
        }
    }
}

@DalroBexPreviews
@Composable
private fun DalroBexDateTimePickerBottomsheetPreview() {
    DalroBexTheme {
        // With no callbacks passed, the preview shows the open sheet without Reset or Apply.
        DalroBexDateTimePickerBottomsheet(
            showBottomsheet = remember { mutableStateOf(true) },
            startDateTime = LocalDateTime.of(2024, 3, 8, 4, 0),
        )
    }
}
