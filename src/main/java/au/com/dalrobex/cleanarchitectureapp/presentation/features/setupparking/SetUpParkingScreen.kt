/*
 * Shows the parking set-up screen by reading the current SetUpParkingUiState from the params and
 * choosing one view for each state inside a Scaffold. The top bar appears only when the state is
 * not Success, and the snackbar host uses the caller's SnackbarHostState. Loading shows a loading
 * view. NotFound, Offline and Error show error views whose retry buttons call
 * reloadZoneAndActiveDetails on the params. NoTariff shows an alert on the hosting activity that
 * can open a zone info bottom sheet, and Success passes everything to the content section.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.DalroBexAbstractComposeViewer.Companion.ViewEffect
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexGenericErrorView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.errors.DalroBexNoInternetView
import au.com.dalrobex.cleanarchitectureapp.presentation.components.loading.DalroBexLoadingView
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components.SetUpParkingTopBar
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.sections.SetUpParkingScreenContent
import au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoBottomSheet
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

@Composable
fun SetUpParkingScreen(
    setUpParkingScreenParams: SetUpParkingScreenParams,
    snackbarHostState: SnackbarHostState
) {
    val context = LocalContext.current
    // The activity is found through an ActivityUtils extension on the context, and it is the
    // receiver that ViewEffect alerts are raised on below.
    val activity = with(ActivityUtils) { context.findActivity() }

    // The state is read into a local val, so each branch of the when below can smart-cast it, for
    // example to reach zoneName in the NoTariff branch.
    val uiState: SetUpParkingUiState = setUpParkingScreenParams.setUpParkingUiState.value

    Scaffold(
        topBar = {
            if (uiState !is SetUpParkingUiState.Success) {
                // zoneNameOrNull is an extension defined on the SetUpParkingUiState companion,
                // which is why it is called inside with.
                SetUpParkingTopBar(
                    zoneNumber = with(SetUpParkingUiState) { uiState.zoneNameOrNull },
                    onBackClicked = setUpParkingScreenParams.onBackClicked
                )
            }
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { innerPadding ->
        val modifier = Modifier.fillMaxSize().padding(innerPadding)

        // States not listed here fall through to the else branch, which draws nothing inside the
        // Scaffold.
        when (uiState) {

            is SetUpParkingUiState.Loading -> {
                DalroBexLoadingView(modifier = modifier)
            }

            is SetUpParkingUiState.NoTariff -> {

                // Dismissing either the alert or the bottom sheet sends a back press through the
                // context, which leaves this screen.
                val onDismiss = { with(ActivityUtils) { context.dalroBexOnBackPressed() } }

                // The flag starts false, so the sheet stays hidden until the alert is confirmed.
                // It is remembered only while this branch is composed, so it resets if the state
                // leaves NoTariff and returns.
                val showBottomSheet = remember { mutableStateOf(false) }

                val freeZoneTitle = TextSource.Res(R.string.free_zone_title)
                val freeZoneMsg = TextSource.Res(R.string.free_zone_msg)
                val viewZoneInfo = TextSource.Res(R.string.view_zone_info)
                val close = TextSource.Res(R.string.close)

                // The callback is keyed on the state holder, so the same lambda instance is reused
                // across recompositions.
                val onViewZoneInfoClick = remember(showBottomSheet) {
                    {
                        showBottomSheet.value = true
                    }
                }

                // Confirming the alert sets the sheet flag, and dismissing it runs the same back
                // action as closing the sheet.
                activity.ViewEffect(
                    DalroBexAlert(
                        title = freeZoneTitle,
                        message = freeZoneMsg,
                        confirmText = viewZoneInfo,
                        dismissText = close,
                        onConfirm = onViewZoneInfoClick,
                        onDismiss = onDismiss
                    )
                )

                // The sheet receives the MutableState itself, not a Boolean, so the sheet and the
                // alert's confirm callback act on one shared flag.
                ZoneInfoBottomSheet(
                    showBottomSheet = showBottomSheet,
                    zoneName = uiState.zoneName,
                    onDismiss = onDismiss
                )
            }

            is SetUpParkingUiState.NotFound -> {
                // TODO get it also translated and verify if it has same content
                DalroBexGenericErrorView(
                    modifier = Modifier.fillMaxSize(),
                    heading = "Not found",
                    message = "Invalid Zone: zone does not exist",
                    onButtonClicked = { setUpParkingScreenParams.reloadZoneAndActiveDetails() }
                )
            }

            is SetUpParkingUiState.Offline -> {
                DalroBexNoInternetView(
                    onRetry = { setUpParkingScreenParams.reloadZoneAndActiveDetails() }
                )
            }

            is SetUpParkingUiState.Error -> {

                // The alert is raised only when there is a message to show. The generic error view
                // below is drawn either way.
                if (!uiState.message.isNullOrEmpty()) {
                    activity.ViewEffect(
                        DalroBexAlert(
                            title = TextSource.Res(R.string.alert),
                            message = TextSource.Str(uiState.message)
                        )
                    )
                }

                DalroBexGenericErrorView(
                    modifier = modifier,
                    onButtonClicked = {
                        setUpParkingScreenParams.reloadZoneAndActiveDetails()
                    }
                )
            }

            is SetUpParkingUiState.Success -> {
                // Success gets the raw innerPadding instead of the padded modifier, so the content
                // section applies the padding itself. No top bar is drawn in this state.
                SetUpParkingScreenContent(
                    setUpParkingScreenParams = setUpParkingScreenParams,
                    successUiState = uiState,
                    paddingValues = innerPadding
                )
            }

            else -> {
                // Other states show no content
            }
        }
    }
}

@DalroBexPreviews
@Composable
private fun SetUpParkingScreenPreview() {
    DalroBexTheme {
        // The preview supplies mock params and a new SnackbarHostState, so it needs nothing from
        // the caller.
        SetUpParkingScreen(
            setUpParkingScreenParams = SetUpParkingScreenParams.MOCK,
            snackbarHostState = SnackbarHostState()
        )
    }
}
