package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import kotlin.jvm.internal.Ref

/**
 * First item of the time selector row: half the screen width less one item spacing, so the first
 * slot can be scrolled to the centre.
 */
@Composable
internal fun LazyItemScope.leadingSpacer(screenWidthDp: Dp, timeSelectorItemSpacing: Dp) {
    with(TimeSelectorSpacer(screenWidthDp.value, timeSelectorItemSpacing.value)) {
        invoke()
    }
}

/**
 * Last item of the time selector row, the same width as the leading spacer, so the last slot can
 * be scrolled to the centre.
 */
@Composable
internal fun trailingSpacer(screenWidthDp: Dp, timeSelectorItemSpacing: Dp) {
    TimelineSpacer(screenWidthDp.value, timeSelectorItemSpacing.value)()
}

/**
 * One slot of the time selector: its tick line and, for medium and tall ticks, its label, drawn by
 * SetUpParkingTimerLine. [remainingHeight] is the height of the slot's box and
 * [timeSelectorHeight] the medium tick height; both are taken as their dp values.
 */
@Composable
internal fun timeSlotItem(
    slot: Int,
    isMultidayParking: Boolean,
    remainingHeight: Dp,
    timeSelectorHeight: Dp,
    params: SetUpParkingScreenParams,
    position: Int,
    foregroundColor: Color,
    snappedTimeSlotIndex: MutableIntState,
    textHeight: MutableState<Dp>,
    context: Context,
) {
    SetUpParkingTimerLine(
        slot = slot,
        isMultidayParking = isMultidayParking,
        remainingHeight = Ref.FloatRef().apply { element = remainingHeight.value },
        timeSelectorHeight = Ref.FloatRef().apply { element = timeSelectorHeight.value },
        params = params,
        position = position,
        foregroundColor = foregroundColor,
        snappedTimeSlotIndex = snappedTimeSlotIndex,
        textHeight = textHeight,
        context = context,
    )()
}
