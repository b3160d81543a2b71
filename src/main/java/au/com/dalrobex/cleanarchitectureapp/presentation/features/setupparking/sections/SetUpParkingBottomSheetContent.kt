/*
 * Chooses which set-up-parking bottom sheet body to draw for the currently selected option. It
 * feeds that body data from the screen params and from the successful UI state. Each recomposition
 * reads the selected option and hands off to exactly one sheet composable, or to nothing. Close
 * actions launch the suspending closeBottomSheet in the supplied coroutine scope, because the
 * sheets' click callbacks are plain lambdas. Several branches draw nothing when their data is
 * missing, so the sheet can be open yet empty.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState.Companion.getSuccessStateOrNull
import au.com.dalrobex.cleanarchitectureapp.domain.model.PromotionDetail.Companion.toDiscountInfo
import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo.Companion.toZoneInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.SetUpParkingDiscountsBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.SetUpParkingParkingFeesBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.SetUpParkingPermittedDurationsBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.SetUpParkingRatesBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.SetUpParkingRemindersBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.SetUpParkingSetVehicleBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.bottomsheets.SetUpParkingZoneInfoBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.models.Tariff.Companion.getMaxStayAndDurationText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable function type taking the bottom sheet's ColumnScope, so an instance
 * can render the bottom sheet content. Reading selectedBottomSheetType inside invoke makes a change
 * to it recompose into a different sheet.
 */
class SetUpParkingBottomSheetContent(
    private val setUpParkingScreenParams: SetUpParkingScreenParams,
    private val successUiState: SetUpParkingUiState.Success,
    private val selectedBottomSheetType: MutableState<SetUpParkingBottomSheetOptions>,
    private val coroutineScope: CoroutineScope,
    private val closeBottomSheet: suspend () -> Unit
    ): @Composable (ColumnScope) -> Unit {
    /**
     * The columnScope argument is never used; each sheet composable lays out its own content.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Any option without its own branch falls to the else branch and renders nothing, so a new
        // option stays blank until a branch is added here.
        when (selectedBottomSheetType.value) {
            SetUpParkingBottomSheetOptions.REMINDERS -> {
                // Apply only closes the sheet and passes no result back. The reminder entries
                // carry their own isOn state, which the fees branch below reads directly.
                SetUpParkingRemindersBottomSheet(
                    reminders = setUpParkingScreenParams.reminders,
                    onApplyClicked = {
                        coroutineScope.launch {  closeBottomSheet() }
                    }
                )
            }
            SetUpParkingBottomSheetOptions.VEHICLES -> {
                // Selection flows through the params' selected-vehicle state and its change
                // callback while the sheet is open, so Apply just closes it.
                SetUpParkingSetVehicleBottomSheet(
                    selectedVehicleState = setUpParkingScreenParams.selectedVehicleState,
                    onSelectedVehicleStateChange = setUpParkingScreenParams.onSelectedVehicleStateChange,
                    vehicles = setUpParkingScreenParams.vehicles,
                    onAddVehicleClicked = setUpParkingScreenParams.onAddVehicleClicked,
                    onApplyClicked = {
                        coroutineScope.launch {  closeBottomSheet() }
                    }
                )
            }
            SetUpParkingBottomSheetOptions.RATES -> {
                // When the zone has no tariff, the safe call yields null and orEmpty turns the
                // max-stay text into an empty string rather than null.
                SetUpParkingRatesBottomSheet(
                    tariff = setUpParkingScreenParams.ratesList.value,
                    maxStayAndMaxDuration = successUiState.zone.tariff?.getMaxStayAndDurationText().orEmpty(),
                    customTariffDisplayString = successUiState.zone.customTariffDisplayString
                )
            }
            SetUpParkingBottomSheetOptions.DISCOUNTS -> {
                // Only the most recently added applicable promotion is shown: for a list [A, B], B
                // is displayed. An empty list gives null.
                val discountBenefit = setUpParkingScreenParams.applicablePromotions.value.lastOrNull()
                // With no promotion, the sheet is left open with no content.
                if(discountBenefit != null) {
                    SetUpParkingDiscountsBottomSheet(
                        discountInfo = discountBenefit.toDiscountInfo(),
                        onRemoveDiscountClicked = {
                            coroutineScope.launch {
                                // The close is awaited before the removal callback runs. If
                                // removal ran first, it could empty the promotions list, and the
                                // null check above would then blank the still-open sheet.
                                closeBottomSheet()
                                setUpParkingScreenParams.onRemoveDiscountClicked()
                            }
                        }
                    )
                }
            }
            SetUpParkingBottomSheetOptions.INFO -> {
                // The info body is derived from the same zone object whose name is shown.
                SetUpParkingZoneInfoBottomSheet(
                    zoneName = successUiState.zone.name,
                    onClose = {
                        coroutineScope.launch { closeBottomSheet() }
                    },
                    info = successUiState.zone.toZoneInfo()
                )
            }
            SetUpParkingBottomSheetOptions.PERMITTED_DURATIONS -> {
                // A null permittedDurationsDisplay draws nothing.
                setUpParkingScreenParams.permittedDurationsDisplay?.let {
                    SetUpParkingPermittedDurationsBottomSheet(
                        permittedDurations = it
                    )
                }
            }
            SetUpParkingBottomSheetOptions.PARKING_FEES -> {
                // Fees appear only once the cost state is a success; loading or failure states
                // give null and an empty sheet. reminderOn is true as soon as any single reminder
                // is switched on.
                setUpParkingScreenParams.parkingCostItemState.value.getSuccessStateOrNull()?.let { parkingDuration ->
                    SetUpParkingParkingFeesBottomSheet(
                        parkingFees = parkingDuration.value.parkingFees,
                        reminderOn = setUpParkingScreenParams.reminders.any { it.isOn.value })
                }
            }
            else -> {}
        }
    }
}
