/*
 * Gathers everything the set-up-parking screen reads, writes and reports into one parameter
 * object, so the screen takes a single argument. Read-only State fields let the screen observe
 * values that it cannot assign through this object. The MutableState fields, the MutableStateFlow
 * for the selected time, the two dialog states and the LazyListState are holders that the screen
 * can change directly. The lambda fields carry user actions back out to whoever built the object.
 * The companion's MOCK builds one instance filled with fixed sample data and callbacks that do
 * nothing.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.PromotionDetail
import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog.materialdialog.MaterialDialogState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingUiState
import au.com.dalrobex.models.ExternalProviderDetails
import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The constructor only stores its arguments and checks none of them, so a caller could pass a
 * minDuration greater than maxDuration or an empty vehicles list. A null pendingScrollPosition
 * means no scroll is queued. Otherwise it pairs an Int with the PendingScrollReason it was queued
 * for. A null permittedDurationsDisplay is allowed, and MOCK passes one. onTimeSliderValueChanged
 * receives an Int together with a second function argument that the handler is given to call.
 * onLinkToAccountClicked receives the String named requiresLinkToAccount.
 */
class SetUpParkingScreenParams(
    val permittedDurationsDisplay: List<String>?,
    val allowDurationSelect: State<Boolean>,
    val isMultidayParking: State<Boolean>,
    val reminders: List<Reminder>,
    val providerDetails: State<ExternalProviderDetails?>,
    val isCreatingTicket: State<Boolean>,
    val parkingCostItemState: State<AsyncState<ParkingCostItem>>,
    val setUpParkingUiState: State<SetUpParkingUiState>,
    val applicablePromotions: State<List<PromotionDetail>>,
    val selectedVehicleState: MutableState<Rego?>,
    val timePickerDialogState: MaterialDialogState,
    val durationPickerDialogState: MaterialDialogState,
    val isPrebookedZone: MutableState<Boolean>,
    val endTimeString: State<String>,
    val minDuration: MutableState<Int>,
    val maxDuration: MutableState<Int>,
    val timeSelectorListState: LazyListState,
    val pendingScrollPosition: MutableState<Pair<Int, PendingScrollReason>?>,
    val prebookStartDateTime: MutableState<LocalDateTime?>,
    val tariffStartDateTime: MutableState<LocalDateTime?>,
    val timeSelectedStringState: State<String>,
    val vehicles: MutableState<List<Rego>>,
    val timeSelectedState: MutableStateFlow<Int>,
    val ratesList: State<List<TariffRate>>,
    val isScanPromotionAvailable: State<Boolean>,
    val onTimeSliderValueChanged: (Int, () -> Unit) -> Unit,
    val onAddVehicleClicked: () -> Unit,
    val onStartParking: () -> Unit,
    val reloadZoneAndActiveDetails: () -> Unit,
    val onLinkToAccountClicked: (requiresLinkToAccount: String) -> Unit,
    val onScanPromotionClicked: () -> Unit,
    val onRemoveDiscountClicked: () -> Unit,
    val onBackClicked: () -> Unit,
    val onSelectedVehicleStateChange: () -> Unit,
) {
    // The companion holds only the sample instance and adds no factory logic.
    companion object {
        /**
         * MOCK is built once, when the companion is first initialised, and that same object is
         * returned on every access. Its MutableState holders are therefore shared, so a value
         * written by one user, such as selectedVehicleState or pendingScrollPosition, is still
         * there for the next. LocalDateTime.now() runs once for each of the two start times during
         * that initialisation, so both times stay fixed afterwards and can differ by the small gap
         * between the two calls. The cost and UI states start in Loading, and durations span 0 to
         * 180. All ten callbacks are empty lambdas.
         */
        val MOCK = SetUpParkingScreenParams(
            permittedDurationsDisplay = null,
            allowDurationSelect = mutableStateOf(true),
            isMultidayParking = mutableStateOf(false),
            reminders = mutableListOf(),
            providerDetails = mutableStateOf(null),
            isCreatingTicket = mutableStateOf(false),
            parkingCostItemState = mutableStateOf(AsyncState.Loading),
            setUpParkingUiState = mutableStateOf(SetUpParkingUiState.Loading),
            applicablePromotions = mutableStateOf(
                listOf(
                    PromotionDetail(
                        token = "10287202-ea44-44fe-ae17-db395625b887",
                        promotionName = "Enjoy 10% Off",
                        issuer = "City of Melbourne",
                        expiryTime = "30 Apr 2024, 23:59",
                        description = "Only in zones in City of Port Phillip Park \\n Between 12am and 12 pm \\n Minimum $5 park ",
                        isExclusive = false
                    )
                )
            ),
            selectedVehicleState = mutableStateOf(null),
            timePickerDialogState = MaterialDialogState(),
            durationPickerDialogState = MaterialDialogState(),
            isPrebookedZone = mutableStateOf(false),
            endTimeString = mutableStateOf("Ends today, 11:11am"),
            minDuration = mutableStateOf(0),
            maxDuration = mutableStateOf(180),
            timeSelectorListState = LazyListState(0, 0),
            pendingScrollPosition = mutableStateOf(null),
            prebookStartDateTime = mutableStateOf(LocalDateTime.now()),
            tariffStartDateTime = mutableStateOf(LocalDateTime.now()),
            timeSelectedStringState = mutableStateOf("10:00"),
            vehicles = mutableStateOf(
                listOf(
                    Rego("123456", "VIC", 0),
                    Rego("098765", "NSW", 0)
                )
            ),
            timeSelectedState = MutableStateFlow(0),
            ratesList = mutableStateOf(au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.MOCK.rates),
            isScanPromotionAvailable = mutableStateOf(true),
            onAddVehicleClicked = {},
            onStartParking = {},
            onBackClicked = {},
            onTimeSliderValueChanged = { _, _ -> },
            onSelectedVehicleStateChange = {},
            onLinkToAccountClicked = {},
            reloadZoneAndActiveDetails = {},
            onRemoveDiscountClicked = {},
            onScanPromotionClicked = {}
        )
    }
}
