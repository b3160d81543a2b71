/*
 * Composes the find-parking screen together with the bottom sheets shown over it, reading the
 * visibility flags and the tapped zone from the view model on each recomposition. The main screen
 * gets a collapsed bottom sheet scaffold state, the shared drag state and the drag-handle height.
 * Its zone select and deselect callbacks are handler objects bound to the view model and the
 * fragment. The include-filter sheet, the date-time picker and the zone-info sheet are emitted
 * after the screen, so they are drawn above it.
 */
package au.com.dalrobex

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState

import au.com.dalrobex.cleanarchitectureapp.domain.model.ZoneInfo
import au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog.DalroBexDateTimePickerBottomsheet
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreen
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components.DragAnchors
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoBottomSheet

import java.time.LocalDateTime

internal class FindParkingSheetContent(
    private val findParkingScreenParams: FindParkingScreenParams,
    private val anchoredDraggableState: AnchoredDraggableState<DragAnchors>,
    private val dragHandleHeightF: MutableFloatState,
    private val findParkingScreenViewModel: FindParkingScreenViewModel,
    private val fragment: FindParkingFragment
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Both remember calls keep their state across recompositions, so the sheet starts
        // collapsed only on first composition and later user changes are not reset.
        FindParkingScreen(findParkingScreenParams,
            rememberBottomSheetScaffoldState(rememberBottomSheetState(BottomSheetValue.Collapsed)),
            anchoredDraggableState,
            dragHandleHeightF,
            onSelectParkingZone = ParkingZoneSelectedHandler(findParkingScreenViewModel, fragment),
            onDeselectParkingZone = ClearZoneSelectionHandler(
                fragment,
                findParkingScreenViewModel
            )
        )
        // Reading showIncludeFilterBottomSheet.value here subscribes this composable to it, so
        // flipping the flag animates the include-filter sheet in or out.
        AnimatedVisibility(
            visible = findParkingScreenViewModel.showIncludeFilterBottomSheet.value
        ) {
            // content is given the AnimatedVisibility scope as its argument.
            IncludeBottomSheetContent(findParkingScreenParams, findParkingScreenViewModel).content(this)
        }

        // The picker gets the showDateTimePickerDialog state object itself rather than its current
        // value. With no date-time filter selected, it starts at the current local date and time.
        DalroBexDateTimePickerBottomsheet(
            showBottomsheet = findParkingScreenViewModel.showDateTimePickerDialog,
            startDateTime = findParkingScreenViewModel.selectedDateTimeFilter.value
                ?: LocalDateTime.now(),
            onResetClicked = ResetDateTimePickerHandler(
                findParkingScreenViewModel
            ),
            onApplyClicked = DateTimePickerApplyHandler(findParkingScreenViewModel)
        )
        // The zone-info sheet is composed only while a zone is tapped, and a null
        // currentTappedZone emits nothing. A null zone name is shown as an empty string.
        findParkingScreenViewModel.currentTappedZone.value?.let {
            ZoneInfoBottomSheet(
                showBottomSheet = findParkingScreenViewModel.showFreeZoneDialog,
                zoneName = it.zoneName ?: "",
                // Zones where app parking is allowed only show info for a standard tariff
                zoneInfo = if (it.isAppParkingAllowed) {
                    // The check treats a missing tariff like a non-standard one: for an
                    // app-parking zone either case passes null as zoneInfo.
                    if (it.tariff?.isStandardTariff() == true) ZoneInfo.toZoneInfo(it) else null
                } else {
                    // Zones without app parking always get info built from the zone, whatever
                    // their tariff.
                    ZoneInfo.toZoneInfo(it)
                },
                onDismiss = ClearTappedZoneHandler(findParkingScreenViewModel)
            )
        }
    }

}
