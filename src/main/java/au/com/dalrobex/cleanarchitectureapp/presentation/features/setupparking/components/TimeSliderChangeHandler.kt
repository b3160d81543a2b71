/*
 * Applies a newly snapped time slot index. A valid index updates the shared snapped index state,
 * then passes that slot's value and a haptic tick callback to onTimeSliderValueChanged.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import android.view.View

import androidx.compose.runtime.MutableIntState

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams

internal class TimeSliderChangeHandler(
    private val timeSlots: List<Int>,
    private val setUpParkingScreenParams: SetUpParkingScreenParams,
    private val snappedTimeSlotIndex: MutableIntState,
    private val view: View,
) {
    suspend operator fun invoke(index: Int) {
        // Indexes outside timeSlots, for example -1, leave everything unchanged.
        if (index >= 0 && index <= timeSlots.lastIndex) {
            snappedTimeSlotIndex.intValue = index
            setUpParkingScreenParams.onTimeSliderValueChanged(timeSlots[index], HapticClickCallback(view))
        }
    }
}
