/*
 * Builds the top part of a find-parking bottom sheet, which is also the surface the user drags.
 * Each time its measured size changes, it stores the new height in shared state, rebuilds the drag
 * anchors from the screen and keyboard state, and reports the height in dp. Two effects report the
 * sheet's offset and its settled anchor back to the caller. Below the handle, the content depends
 * on the selected sheet type and on whether a zone is selected. Focusing either search field snaps
 * the sheet straight to its End anchor.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.snapTo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DisplayUtils
import au.com.dalrobex.cleanarchitectureapp.core.KeyboardUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.components.DalroBexDragHandle
import au.com.dalrobex.cleanarchitectureapp.presentation.components.textfields.DalroBexSearchBar
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.models.FindParkingSelectedBottomSheetType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections.FindParkingSelectedZoneSection
import kotlinx.coroutines.launch

/**
 * Drag handle and header for the find-parking sheet. The caller supplies the anchored-drag state
 * and the height float, so the caller and this composable share the same values. The drag is
 * vertical with reverseDirection set, so an upward drag moves toward higher anchor positions
 * rather than lower ones.
 */
@Composable
fun FindParkingSheetDragHandle(
    findParkingScreenParams: FindParkingScreenParams,
    onDragHandleHeightChange: (Dp) -> Unit,
    onBottomSheetContentHeightChange: (Dp) -> Unit,
    onAnchorStateChange: (DragAnchors) -> Unit,
    anchoredDraggableState: AnchoredDraggableState<DragAnchors>,
    dragHandleHeightF: MutableFloatState,
    onDeselectParkingZone: () -> Unit
) {

    // region Variables
    val context = LocalContext.current
    // Kept for DisplayUtils.toDp, which turns the pixel values from the offset effect and the size
    // callback into dp.
    val resources = context.resources

    // Used only to convert the screen height from dp to pixels for the anchor calculation.
    val density = LocalDensity.current

    // Focus callbacks are not suspend functions, so this scope is needed to launch the suspend
    // snapTo call.
    val scope = rememberCoroutineScope()

    // Read during composition but used inside onSizeChanged, so its value reaches the anchors only
    // when this surface is measured again.
    val isKeyboardOpen by KeyboardUtils.keyboardAsState()

    val configuration = LocalConfiguration.current
    // Screen height in pixels, for example 800 dp at density 2.75 gives 2200f.
    val screenHeight =
        with(density) { configuration.screenHeightDp.dp.toPx() }

    // Keyed on the state object, so the lambda is rebuilt only when the caller passes a different
    // state. snapTo jumps to End without animating.
    val expandBottomSheet: suspend () -> Unit = remember(anchoredDraggableState) {
        { anchoredDraggableState.snapTo(DragAnchors.End) }
    }
    // endregion

    // region LaunchedEffect
    LaunchedEffect(anchoredDraggableState.offset) {
        // Runs again on every offset change. The offset is truncated to an Int before conversion,
        // so 1234.7 px is reported as the dp value of 1234 px.
        onBottomSheetContentHeightChange(
            DisplayUtils.toDp(
                anchoredDraggableState.requireOffset().toInt(),
                resources
            )
        )
    }

    LaunchedEffect(anchoredDraggableState.currentValue) {
        // Fires on first composition and whenever the settled anchor changes, not during an
        // ongoing drag.
        onAnchorStateChange(anchoredDraggableState.currentValue)
    }

    // endregion

    // region UI
    Surface(
        modifier = Modifier
            .onSizeChanged { sizePx ->
                dragHandleHeightF.floatValue = sizePx.height.toFloat()
                // The shared height is written first, so getAnchors and the caller both read the
                // newly measured value.
                anchoredDraggableState.updateAnchors(
                    newAnchors = DragAnchors.getAnchors(
                        screenHeight = screenHeight,
                        dragHandleHeight = dragHandleHeightF.floatValue,
                        isKeyboardOpen = isKeyboardOpen
                    )
                )
                // Reports the same measured height in dp. This call comes after the anchors are
                // updated, so any caller reacting to it sees anchors that already match the new
                // height.
                onDragHandleHeightChange(
                    DisplayUtils.toDp(
                        px = dragHandleHeightF.floatValue.toInt(),
                        resources = resources
                    )
                )
            }
            .anchoredDraggable(
                state = anchoredDraggableState,
                orientation = Orientation.Vertical,
                reverseDirection = true
            ),
        shape = BottomSheetDefaults.ExpandedShape,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // region Drag Handle
            DalroBexDragHandle()
            // endregion

            // region Selected Zone
            val selectedZone = findParkingScreenParams.selectedZone.value
            // Reading .value here subscribes this composable to sheet-type changes, so switching
            // type recomposes the header.
            val bottomSheetType = findParkingScreenParams.selectedBottomSheetState.value
            // Only the two search types render content; any other type leaves just the drag
            // handle.
            when (bottomSheetType) {
                FindParkingSelectedBottomSheetType.SEARCH_ZONE_NUMBER -> {
                    // With no zone selected, the zone-number search bar is shown; once a zone is
                    // selected, its details replace the search bar.
                    if (selectedZone == null) {
                        FindZoneSearchBar(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            zoneNumber = findParkingScreenParams.searchZonesQuery,
                            onSearchZonesClicked = findParkingScreenParams.onSearchZonesClicked,
                            onSearchZonesValueChanged = findParkingScreenParams.onSearchZonesValueChanged,
                            onSearchFocused = {
                                scope.launch {
                                    // Focusing the search field expands the sheet so there is room
                                    // for results and the keyboard.
                                    expandBottomSheet()
                                }
                            },
                            onSearchZonesCleared = findParkingScreenParams.onSearchZonesCleared
                        )
                        // Gap between the search bar and the sheet content below.
                        Spacer(modifier = Modifier.height(8.dp))
                    } else {
                        // Start alignment lets the zone details line up on the left instead of
                        // being centred by the outer column.
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Closing the section calls onDeselectParkingZone. The park-here
                            // button calls onParkingZoneClicked.
                            FindParkingSelectedZoneSection(
                                parkingZoneParcel = selectedZone,
                                onParkHereClicked = findParkingScreenParams.onParkingZoneClicked,
                                onClose = onDeselectParkingZone
                            )
                            // Spacer and divider separate the zone details from the rest of the
                            // sheet.
                            Spacer(modifier = Modifier.height(16.dp))
                            HorizontalDivider()
                        }
                    }
                }

                // Places search layout: a search bar that fills the row, followed by a cancel
                // button.
                FindParkingSelectedBottomSheetType.SEARCH_PLACES -> {
                    // Padding is on the start side only, so the cancel button sits against the end
                    // edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Typing and submitting both write the query state before calling
                        // onSearchPlacesValueChanged, so the field shows the text whatever the
                        // callback does with it.
                        DalroBexSearchBar(
                            modifier = Modifier.weight(1f),
                            searchQuery = findParkingScreenParams.searchPlacesQuery,
                            placeholder = stringResource(R.string.search_places),
                            onValueChanged = { value ->
                                findParkingScreenParams.searchPlacesQuery.value = value
                                findParkingScreenParams.onSearchPlacesValueChanged(value)
                            },
                            onSearchClicked = { value ->
                                findParkingScreenParams.searchPlacesQuery.value = value
                                findParkingScreenParams.onSearchPlacesValueChanged(value)
                            },
                            onSearchFocused = {
                                scope.launch {
                                    // Same behaviour as the zone search: focusing the field snaps
                                    // the sheet to End.
                                    expandBottomSheet()
                                }
                            },
                            onSearchCleared = findParkingScreenParams.onSearchPlacesCleared,
                            focusSearchPlaces = findParkingScreenParams.focusSearchPlaces
                        )
                        // Calls the caller's cancel callback. Its label is a literal string rather
                        // than a string resource.
                        TextButton(
                            onClick = findParkingScreenParams.onSearchPlacesCancelled,
                            content = { Text(text = "Cancel") }
                        )
                    }
                    // Keeps the same 8 dp gap under the places row as under the zone search bar.
                    Spacer(modifier = Modifier.height(8.dp))
                }

                else -> {}
            }

            // endregion
        }
    }
    // endregion
}
