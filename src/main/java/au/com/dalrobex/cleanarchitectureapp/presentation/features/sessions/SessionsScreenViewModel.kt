/*
 * Backs a parking sessions screen. It streams active sessions into a state flow, exposes a cached
 * paged history, stops a session after a confirm alert, downloads invoice PDFs and applies
 * promotion tokens. Several actions depend on state stored earlier: stopSession reads the session
 * saved by stopSessionClicked, and addPromotion needs both onAddPromotionClicked and
 * currentPromotionToken to have run first. Every reload goes through loadSessions, which cancels
 * any earlier load so only one collection writes to the session state at a time.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils
import au.com.dalrobex.cleanarchitectureapp.data.pagingsources.SessionHistoryPagingSource
import au.com.dalrobex.cleanarchitectureapp.domain.BaseViewModel
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.SessionsUseCase
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.StopParkingError
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.StopParkingState
import au.com.dalrobex.cleanarchitectureapp.domain.utils.CurrencyUtils
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlertOnClick
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionHistoryInfoUIModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel
import au.com.dalrobex.google.review.GoogleReviewHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification.DalroBexNotification
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

@HiltViewModel
class SessionsScreenViewModel @Inject constructor(
    private val sessionsUseCase: SessionsUseCase
) : BaseViewModel() {

    /**
     * Set from outside the ViewModel. stopSession checks isInitialized before using it, but
     * addPromotion's offline branch reads it directly, so it must be assigned before a promotion
     * can come back offline.
     */
    lateinit var onNetworkSettingClick: DalroBexAlertOnClick

    /**
     * Compose state holding the selected tab index, starting at the first tab (0).
     */
    val selectedTabState = mutableStateOf<Int>(0)

    /**
     * Starts as Loading, so the screen shows a loading state until the first loadSessions emits.
     */
    private val _sessionsViewState: MutableStateFlow<AsyncState<List<SessionInfoUIModel>>> =
        MutableStateFlow(AsyncState.Loading)
    val sessionsViewState = _sessionsViewState.asStateFlow()

    /**
     * Held here rather than in the composable, so it survives recomposition and configuration
     * changes for as long as the ViewModel lives.
     */
    val snackbarHostState = SnackbarHostState()

    /**
     * Keeps the current session-loading coroutine so the next loadSessions can cancel it before
     * starting another.
     */
    var loadSessionJob: Job? = null

    fun getSessionHistory(): Flow<PagingData<SessionHistoryInfoUIModel>> {
        return SessionHistoryPagingSource.getPager(sessionsUseCase)
            .flow
            .cachedIn(viewModelScope)
    }

    /**
     * The one pager the history tab collects, kept for the life of this ViewModel.
     */
    @get:JvmName("sessionHistoryPager")
    val sessionHistory = getSessionHistory()

    /**
     * Cancels any running load, then streams use-case states into _sessionsViewState, emitting
     * Loading first. onCompletion runs on normal end, on failure and on cancellation. So callBack
     * still fires when a newer loadSessions cancels this one, for example the stop-session
     * notification.
     */
    fun loadSessions(
        forceRefresh: Boolean = false,
        callBack: (() -> Unit)? = null
    ) {
        loadSessionJob?.cancel()
        loadSessionJob = viewModelScope.launch {
            // Passes the launched coroutine's own scope, so any coroutine the use case starts in
            // it is a child of this job and is cancelled with it.
            sessionsUseCase.getActiveSessions(this, forceRefresh)
                .onStart {
                    _sessionsViewState.emit(AsyncState.Loading)
                }.onCompletion {
                    callBack?.invoke()
                }.collect { response ->
                    _sessionsViewState.emit(response)
                }
        }
    }

    /**
     * Holds the session between the stop tap and the alert confirm. After a successful stop it is
     * replaced by a copy carrying the final cost, which the notification then reads.
     */
    val selectedSessionToStop: MutableState<SessionInfoUIModel?> = mutableStateOf(null)

    /**
     * Only records the session and shows a confirm alert. The stop itself runs in stopSession when
     * the user confirms. Dismissing does nothing and leaves the selection in place.
     */
    fun stopSessionClicked(sessionInfoUIModel: SessionInfoUIModel) {
        selectedSessionToStop.value = sessionInfoUIModel
        emitAlert(
            DalroBexAlert(
                title = TextSource.Res(R.string.stop_parking),
                message = TextSource.Res(
                    R.string.stop_parking_message,
                    listOf(sessionInfoUIModel.vehicleNumberPlate)
                ),
                confirmText = TextSource.Res(R.string.stop),
                dismissText = TextSource.Res(R.string.close),
                onConfirm = ::stopSession,
                onDismiss = {}
            )
        )
    }

    /**
     * Stops the currently selected parking session.
     *
     * This function attempts to stop the parking session asynchronously. On success, it reloads the sessions
     * and shows a notification with the cost of the session.
     *
     * If an error occurs during the process of stopping the parking session, an alert is emitted,
     * and the sessions are reloaded when it is confirmed.
     */
    private fun stopSession() {
        // Catches any exception not handled inside this coroutine, including one thrown by the
        // stopParking flow. It shows a generic error alert whose confirm reloads the session list.
        viewModelScope.launch(
            CoroutineExceptionHandler { _, _ ->
                emitAlert(
                    DalroBexAlert(
                        title = TextSource.Res(R.string.system_down),
                        message = TextSource.Res(
                            R.string.stop_parking_error_message
                        ),
                        onConfirm = {
                            loadSessions()
                        }
                    )
                )
            }
        ) {
            // If no session was selected, nothing is requested and no state changes.
            selectedSessionToStop.value?.let { selectedSession ->
                sessionsUseCase
                    .stopParking(selectedSession.ticketId, selectedSession.vehicleId)
                    .collect { response ->
                        when (response) {
                            is StopParkingState.Success -> {
                                // Forces a fresh reload, then builds the cost and the notification
                                // in the completion callback, so they appear only after the list
                                // has refreshed.
                                loadSessions(forceRefresh = true) {
                                    // Joins the currency symbol and parkingCost without
                                    // formatting. With a symbol of "$" and a cost of 4.5 this
                                    // gives "$4.5", so the text depends on how parkingCost itself
                                    // prints.
                                    selectedSessionToStop.value =
                                        selectedSessionToStop.value?.copy(currentCost = CurrencyUtils.getLocaleCurrencySymbol() + response.response.parkingCost)
                                    // The title and message read the updated selection and fall
                                    // back to empty strings if it is null. Dismissing the
                                    // notification passes the callback's argument to
                                    // ActivityUtils.findActivity to show the rating dialog.
                                    emitNotification(
                                        DalroBexNotification(
                                            title = TextSource.Res(
                                                R.string.stop_session_toast_title,
                                                listOf(selectedSessionToStop.value?.currentCost ?: "")
                                            ),
                                            message = TextSource.Res(
                                                R.string.stop_session_toast_message,
                                                listOf(
                                                    selectedSessionToStop.value?.zoneNumber ?: "",
                                                    selectedSessionToStop.value?.streetName ?: ""
                                                )
                                            ),
                                            onDismiss = {
                                                GoogleReviewHelper.showRatingDialog(
                                                    ActivityUtils.findActivity(
                                                        it
                                                    )
                                                )
                                            }
                                        )
                                    )
                                }
                            }

                            is StopParkingState.Loading -> _sessionsViewState.emit(AsyncState.Loading)
                            is StopParkingState.Error -> {
                                // Each error type takes its own recovery path. Offline reloads
                                // immediately, while General and Exception reload only when their
                                // alert is confirmed.
                                when (response.err) {
                                    is StopParkingError.Offline -> {
                                        // Reloads regardless. The offline dialog is shown only
                                        // when onNetworkSettingClick is initialized and its
                                        // onConfirm is non-null; otherwise the reload is the only
                                        // visible effect.
                                        loadSessions()
                                        if (::onNetworkSettingClick.isInitialized) {
                                            onNetworkSettingClick.onConfirm?.let {
                                                emitAlert(
                                                    DalroBexAlert.offlineDialog(
                                                        onGotoSettingsClick = it
                                                    )
                                                )
                                            }
                                        }
                                    }

                                    is StopParkingError.General -> {
                                        // Shows the server-supplied message text as-is, rather
                                        // than a string resource.
                                        emitAlert(
                                            DalroBexAlert(
                                                title = TextSource.Res(R.string.system_down),
                                                message = TextSource.Str(response.err.msg),
                                                onConfirm = {
                                                    loadSessions()
                                                }
                                            )
                                        )
                                    }

                                    is StopParkingError.Exception -> {
                                        // Uses the same generic message as the coroutine exception
                                        // handler above.
                                        emitAlert(
                                            DalroBexAlert(
                                                title = TextSource.Res(R.string.system_down),
                                                message = TextSource.Res(
                                                    R.string.stop_parking_error_message
                                                ),
                                                onConfirm = {
                                                    loadSessions()
                                                }
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Retrieves the invoice PDF of a transaction from the Sessions use case.
     *
     * @param transactionId the ID of the transaction
     * @param context the context of the application
     * @param saveFileCallback the callback for saving the file
     * @param onSuccessCallBack the callback for handling a successful file save
     * @param onFailureCallback the callback for handling a failed download or file save
     * @param fileName the name of the file
     */
    fun getTransactionInvoice(
        transactionId: String,
        context: Context,
        saveFileCallback: (Context, String, ByteArray, onFileSaved: (file: File) -> Unit, onFileNotSaved: () -> Unit) -> File?,
        onSuccessCallBack: (File) -> Unit,
        onFailureCallback: () -> Unit,
        fileName: String = "invoice_$transactionId.pdf",
    ) {
        // Runs on Dispatchers.IO, so saveFileCallback, onSuccessCallBack and onFailureCallback are
        // all invoked off the main thread. Callers must switch threads before touching UI.
        viewModelScope.launch(Dispatchers.IO) {
            // Every emitted state is handled: Success saves the file, Loading is ignored and any
            // other state counts as failure.
            sessionsUseCase.getTransactionInvoice(transactionId = transactionId).collect { pdfData ->
                when (pdfData) {
                    is AsyncState.Success -> {
                        // Hands the success and failure callbacks to the saver, which decides
                        // which one to call. The File returned here is not kept.
                        saveFileCallback(
                            context,
                            fileName,
                            pdfData.value,
                            onSuccessCallBack,
                            onFailureCallback
                        )
                    }

                    is AsyncState.Loading -> {// Do nothing}
                    }


                    else -> {
                        // Covers every state other than Success and Loading. A single download can
                        // therefore call onFailureCallback once for each failing state emitted.
                        onFailureCallback()
                    }
                }
            }
        }
    }

    /**
     * Whatever file is stored here is deleted when the ViewModel is cleared.
     */
    var pdfReceipt: File? = null

    /**
     * Set only by onAddPromotionClicked. addPromotion does nothing while it is null.
     */
    private var selectedSessionForPromotion: SessionInfoUIModel? = null

    /**
     * Assigned from outside. addPromotion does nothing while it is null.
     */
    var currentPromotionToken: String? = null

    /**
     * Only records the target session. The request is sent later by addPromotion.
     */
    fun onAddPromotionClicked(session: SessionInfoUIModel) {
        selectedSessionForPromotion = session
    }

    /**
     * Lets a repeated addPromotion cancel the request still in flight, so only the latest result
     * produces an alert.
     */
    private var addPromoJob: Job? = null

    /**
     * Adds a promotion to the selected session for promotion.
     *
     * This function calls the `sessionsUseCase` to add a promotion by using the ticket ID of the selected session for promotion and the current promotion token.
     * On success, this triggers a reload of the sessions and displays a success message to the user using `emitAlert`.
     *
     * If the request fails due to a system error, an error message is shown to the user.
     */
    fun addPromotion() {
        // Both the token and the target session must be non-null; otherwise the call returns
        // silently.
        currentPromotionToken?.let { promotionToken ->
            selectedSessionForPromotion?.let { selectedSession ->
                addPromoJob?.cancel()
                addPromoJob = viewModelScope.launch {
                    // Awaits a single AsyncState result rather than collecting a flow, then
                    // branches on it inside run, where this refers to that result.
                    sessionsUseCase.addPromotion(
                        selectedSession.ticketId,
                        promotionToken
                    ).run {
                        // Every branch ends in an alert, except Offline when onConfirm is null.
                        when (this) {
                            is AsyncState.Success -> {
                                // The success message is shown only after the forced reload
                                // completes (or is cancelled).
                                loadSessions(forceRefresh = true, callBack = {
                                    emitAlert(
                                        DalroBexAlert(
                                            message = TextSource.Str(this.value.screenMessage)
                                        )
                                    )
                                })
                            }

                            is AsyncState.Offline -> {
                                // Shows the offline dialog only when a settings action is
                                // available. There is no reload here, unlike the stop-session
                                // offline path.
                                onNetworkSettingClick.onConfirm?.let {
                                    emitAlert(
                                        DalroBexAlert.offlineDialog(
                                            onGotoSettingsClick = it
                                        )
                                    )
                                }
                            }

                            is AsyncState.Error -> {
                                // Only this exact service code shows the server's screenMessage.
                                // Any other error, or a missing serviceDetails, falls through to
                                // the generic promotion-validation text.
                                if (this.serviceDetails?.serviceCode == 170005) {
                                    emitAlert(
                                        DalroBexAlert(
                                            title = TextSource.Res(R.string.error),
                                            message = TextSource.Str(this.serviceDetails.screenMessage)
                                        )
                                    )
                                } else {
                                    // Same alert as the catch-all branch below.
                                    emitAlert(
                                        DalroBexAlert(
                                            title = TextSource.Res(R.string.error),
                                            message = TextSource.Res(R.string.error_validating_promotion)
                                        )
                                    )
                                }
                            }

                            else -> {
                                // Covers any other state, such as Loading, with the generic
                                // promotion-validation error.
                                emitAlert(
                                    DalroBexAlert(
                                        title = TextSource.Res(R.string.error),
                                        message = TextSource.Res(R.string.error_validating_promotion)
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Function to clean up resources when ViewModel is cleared
    override fun onCleared() {
        // Delete PDF file from cache if it exists
        pdfReceipt?.delete()
        // Cleared after deletion so the ViewModel holds no reference to the deleted file. The
        // deletion runs before super.onCleared.
        pdfReceipt = null

        // Call super.onCleared() to ensure proper ViewModel cleanup
        super.onCleared()
    }
}
