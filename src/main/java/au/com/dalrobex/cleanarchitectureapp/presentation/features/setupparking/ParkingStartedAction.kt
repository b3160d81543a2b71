/*
 * Runs when parking has started. It packs the zone name, the zone short name and the selected
 * vehicle's rego into a parcel. If MainActivity started this screen for a result, the parcel is
 * returned as the result; otherwise the screen navigates back to main with it. The activity
 * finishes in both cases.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.content.Intent

import androidx.compose.runtime.State

import au.com.dalrobex.MainActivity
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingStartedParcel
import au.com.dalrobex.google.review.GoogleReviewHelper

internal class ParkingStartedAction(
    private val activity: SetUpParkingActivity,
    private val setUpParkingUiState: State<SetUpParkingUiState>
) : () -> Unit {
    override fun invoke() {
        GoogleReviewHelper.monitor(activity)
        // A missing success state, zone or selected vehicle falls back to an empty string, so the
        // parcel is built in every case.
        val parkingStartedParcel = ParkingStartedParcel(
            with(SetUpParkingUiState) { setUpParkingUiState.value.successStateOrNull }?.zone?.name
                ?: "",
            with(SetUpParkingUiState) { setUpParkingUiState.value.successStateOrNull }?.zone?.shortName
                ?: "",
            (activity.setUpParkingViewModel.selectedVehicleState.value)?.rego ?: ""
        )
        // callingActivity is null unless this activity was started for a result, so a plain start
        // takes the backToMain path.
        val isFromMain =
            activity.callingActivity?.className == MainActivity::class.java.name
        if (isFromMain) {
            activity.setResult(
                SetUpParkingActivity.RESULT_PARKING_STARTED,
                Intent().putExtra(
                    ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL,
                    parkingStartedParcel
                )
            )
        } else {
            activity.backToMain(parkingStartedParcel)
        }
        // Finishing after setResult is what hands the parcel to MainActivity's result callback.
        activity.finish()
    }
}
