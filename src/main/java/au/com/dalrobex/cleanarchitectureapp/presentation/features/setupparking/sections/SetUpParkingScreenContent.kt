/*
 * Lays out the set-up-parking screen: a scaffold with a top bar, a scrolling column holding the
 * top and middle sections, a pinned bottom section, and a modal bottom sheet whose look and
 * content follow a selected sheet option. Every opener first writes that option and then runs one
 * shared suspend lambda, which marks the sheet as shown and expands it; dismissal runs the paired
 * close lambda. The top and bottom sections report their measured heights into state, and the
 * middle section's peek height is derived from those heights. An effect can open the vehicle sheet
 * automatically after a delay and then record a preference so the several-vehicle case is not
 * shown again.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.core.PreferenceUtil
import au.com.dalrobex.cleanarchitectureapp.domain.utils.CurrencyUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingUiState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components.SetUpParkingTopBar
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingBottomSheetOptions
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.utils.SetUpParkingUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundInverse
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryBase
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getBackgroundPrimaryElevated
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Renders only the success case; outer padding from the caller is applied to the scaffold's
 * modifier.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetUpParkingScreenContent(
    setUpParkingScreenParams: SetUpParkingScreenParams,
    successUiState: SetUpParkingUiState.Success,
    paddingValues: PaddingValues
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // The same preferences are read by the first-visit check below and written by its effect.
    val appPrefs = PreferenceUtil.getAppPrefs(context)
    // Starts as VEHICLES; the sheet's colors, drag handle and content all read this value when
    // they recompose.
    val selectedBottomSheetType = remember { mutableStateOf(SetUpParkingBottomSheetOptions.VEHICLES) }
    // With skipPartiallyExpanded true, expand() goes straight to full height; skipHiddenState
    // false lets hide() reach Hidden, and the sheet starts there.
    val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = remember(density) {
            SheetState(
                skipPartiallyExpanded = true,
                initialValue = SheetValue.Hidden,
                density = density,
                skipHiddenState = false
            )
        }
    )
    val coroutineScope = rememberCoroutineScope()
    // Decides whether ModalBottomSheet is in composition at all, apart from the sheet's expanded
    // or hidden value.
    val showBottomSheet = remember { mutableStateOf(false) }
    val screenHeightDp = LocalConfiguration.current.screenHeightDp.dp
    val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(density).toDp() }
    // The navigation bar's bottom inset, converted to dp for the middle-height sum.
    val actionBarHeight = with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }
    // Both heights are 0 dp until the sections report them, so the first middle-height value is
    // larger than later ones.
    val topSectionHeight = remember { mutableStateOf(0.dp) }
    val bottomSectionHeight = remember { mutableStateOf(0.dp) }
    val verticalScrollState = rememberScrollState()

    // Remembered against the two holders, so the same lambda instance goes to every action helper
    // on each recomposition; it sets the flag before expanding so the sheet is composed and can
    // animate open.
    val expandBottomSheet = remember(showBottomSheet, bottomSheetScaffoldState) {
        suspend {
            showBottomSheet.value = true
            bottomSheetScaffoldState.bottomSheetState.expand()
        }
    }
    // This calls hide() first, then clears the flag. Every dismissal goes through here, so the
    // flag and the sheet state change together.
    val closeBottomSheet = remember(showBottomSheet, bottomSheetScaffoldState) {
        suspend {
            bottomSheetScaffoldState.bottomSheetState.hide()
            showBottomSheet.value = false
        }
    }
    // INFO is written before expanding so the sheet opens with the elevated container and no
    // scrim.
    val onInfoButtonClicked: () -> Unit = {
        coroutineScope.launch {
            selectedBottomSheetType.value = SetUpParkingBottomSheetOptions.INFO
            expandBottomSheet()
        }
    }

    // Zero insets for both the top bar and the scaffold content, so neither adds system-bar space;
    // the outer spacing comes only from paddingValues.
    val scaffoldInsets = WindowInsets(0, 0, 0, 0)

    // Opens the vehicle sheet on start when no vehicle is primary, or on the first visit with several vehicles
    val isFirstTimePreferWithFullScreenBottomSheet = remember(setUpParkingScreenParams.vehicles.value) {
        // Example: two vehicles, neither primary, gives true whatever the preference says; one
        // primary out of two with the preference unset (default true) gives true; a single primary
        // vehicle gives false.
        mutableStateOf(
            setUpParkingScreenParams.vehicles.value.all { vehicle -> !vehicle.isPrimary } ||
                    (appPrefs.getBoolean(
                        "setupParkingFirstTimeRegoSelect",
                        true
                    ) && setUpParkingScreenParams.vehicles.value.size > 1)
        )
    }
    // Keyed on the flag, so setting it false at the end relaunches the effect, which then does
    // nothing.
    LaunchedEffect(isFirstTimePreferWithFullScreenBottomSheet.value) {
        if (isFirstTimePreferWithFullScreenBottomSheet.value) {
            // The sheet opens 1000 ms after the effect starts.
            delay(1000)
            selectedBottomSheetType.value = SetUpParkingBottomSheetOptions.VEHICLES
            expandBottomSheet()
            // Runs only after expand() returns; if the effect is cancelled during the delay or the
            // animation, the preference keeps its old value.
            appPrefs.edit()
                .putBoolean(
                    "setupParkingFirstTimeRegoSelect",
                    false
                )
                .apply()
            // If no vehicle is primary, the next recompute with a new vehicle list sets the flag
            // true again despite the stored preference.
            isFirstTimePreferWithFullScreenBottomSheet.value = false
        }
    }

    Scaffold(
        topBar = {
            SetUpParkingTopBar(
                zoneNumber = successUiState.zone.name,
                onBackClicked = setUpParkingScreenParams.onBackClicked,
                onInfoButtonClicked = onInfoButtonClicked,
                windowInsets = scaffoldInsets
            )
        },
        modifier = Modifier.padding(paddingValues),
        contentWindowInsets = scaffoldInsets
    ) {
        // The inner column takes weight 1f, so it gets whatever height the bottom pinned section
        // leaves.
        Column(
            modifier = Modifier
                .padding(it)
                .fillMaxSize()
                .background(getBackgroundPrimaryBase(MaterialTheme.colorScheme)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(verticalScrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The height callback is remembered so the section gets a stable lambda across
                // recompositions.
                SetUpParkingTopSection(
                    zone = successUiState.zone,
                    setUpParkingScreenParams = setUpParkingScreenParams,
                    onHeightChanged = remember(topSectionHeight) {
                        { height: Dp -> topSectionHeight.value = height }
                    }
                )
                // Example: screen 800, top 200, bottom 120, status bar 24, navigation bar 48 gives
                // a middle height of 408 dp.
                val middleSectionHeight = screenHeightDp -
                        topSectionHeight.value -
                        bottomSectionHeight.value -
                        statusBarHeight -
                        actionBarHeight
                // Each click handler is built from the same scope, expand lambda and selection
                // holder that onInfoButtonClicked uses.
                SetUpParkingMiddleSection(
                    setUpParkingScreenParams = setUpParkingScreenParams,
                    onDiscountClicked = SelectDiscountsAction(coroutineScope, expandBottomSheet, selectedBottomSheetType),
                    onNotificationsClicked = SelectRemindersAction(coroutineScope, expandBottomSheet, selectedBottomSheetType),
                    onViewRatesClicked = SelectRatesAction(coroutineScope, expandBottomSheet, selectedBottomSheetType),
                    onSelectedVehicleClicked = SelectVehiclesAction(coroutineScope, expandBottomSheet, selectedBottomSheetType),
                    onPermittedDurationsClicked = PermittedDurationsSheetClick(coroutineScope, expandBottomSheet, selectedBottomSheetType),
                    onParkingFeesClicked = ParkingFeesSheetClick(coroutineScope, expandBottomSheet, selectedBottomSheetType),
                    peekHeight = middleSectionHeight
                )
            }
            // The button text comes from a start date-time chosen from the prebook and tariff
            // start values; the balance is joined to the currency symbol by string concatenation,
            // with no further formatting here.
            SetUpParkingBottomPinnedSection(
                buttonText = SetUpParkingUtils.getStartParkingButtonText(
                    SetUpParkingUtils.getTicketStartDateTime(
                        prebookStartDateTime = setUpParkingScreenParams.prebookStartDateTime.value,
                        tariffStartDateTime = setUpParkingScreenParams.tariffStartDateTime.value
                    )
                ),
                isCreatingTicket = setUpParkingScreenParams.isCreatingTicket,
                yourBalance = CurrencyUtils.getDefaultCurrency().symbol + successUiState.activeDetails.balance,
                onStartParking = setUpParkingScreenParams.onStartParking,
                onHeightChanged = remember(bottomSectionHeight) {
                    { height: Dp -> bottomSectionHeight.value = height }
                },
                selectedRego = setUpParkingScreenParams.selectedVehicleState.value,
            )
        }
        // The sheet leaves composition only after closeBottomSheet's hide() returns, so the hide
        // animation runs before removal.
        if (showBottomSheet.value) {
            ModalBottomSheet(
                onDismissRequest = {
                    coroutineScope.launch {
                        closeBottomSheet()
                    }
                },
                containerColor = if (selectedBottomSheetType.value == SetUpParkingBottomSheetOptions.INFO) getBackgroundPrimaryElevated(MaterialTheme.colorScheme) else getBackgroundPrimaryBase(
                    MaterialTheme.colorScheme
                ),
                contentColor = getBackgroundInverse(MaterialTheme.colorScheme),
                sheetState = bottomSheetScaffoldState.bottomSheetState,
                scrimColor = if (selectedBottomSheetType.value == SetUpParkingBottomSheetOptions.INFO) Color.Transparent else BottomSheetDefaults.ScrimColor,
                dragHandle = {
                    DragHandleContent(selectedBottomSheetType).invoke()
                }
            ) {
                // The returned content lambda is invoked with the sheet's column scope as its
                // receiver, and closeBottomSheet is passed so the content closes through the same
                // path.
                SetUpParkingBottomSheetContent(
                    setUpParkingScreenParams = setUpParkingScreenParams,
                    successUiState = successUiState,
                    selectedBottomSheetType = selectedBottomSheetType,
                    coroutineScope = coroutineScope,
                    closeBottomSheet
                ).invoke(this)
            }
        }
    }
}

/**
 * The preview wraps the theme with no content inside.
 */
@DalroBexPreviews
@Composable
private fun SetUpParkingScreenContentPreview() {
    DalroBexTheme {
    }
}
