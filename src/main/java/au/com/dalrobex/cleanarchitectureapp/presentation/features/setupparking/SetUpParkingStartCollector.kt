/*
 * Turns each state from a ticket-creation flow into actions on the set-up-parking view model.
 * Success either shows the zone's post-initiate message or runs the success callback at once,
 * Loading raises the creating-ticket flag, and each error kind becomes its own alert. The
 * collector keeps no state of its own; it reads and writes only the SetUpParkingViewModel it is
 * given. The offline, card-update and recent-ticket alerts are left out entirely when the
 * view-model handler they need is null.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.CreateTicketError
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.CreateTicketState
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import kotlinx.coroutines.flow.FlowCollector

/**
 * Acts as the collector of a CreateTicketState flow, so emit handles the values one at a time, in
 * the order the flow sends them.
 */
internal class SetUpParkingStartCollector(
    private val model: SetUpParkingViewModel
) : FlowCollector<CreateTicketState> {

    override suspend fun emit(value: CreateTicketState) {
        when (value) {
            is CreateTicketState.Success -> {
                // The UI state is read only when success arrives. If it is not in success form,
                // currentState is null, isNullOrEmpty(null) is true, and the check below sends
                // control straight to the success callback.
                val currentState = with(SetUpParkingUiState) { model.setUpParkingUiState.value.successStateOrNull }
                // Show the zone's post-initiate message first, if it has one
                if(!currentState?.zone?.postInitiateMessage.isNullOrEmpty()) {
                    // In this path the success callback runs only when the user confirms the
                    // alert, not as soon as the ticket is created.
                    model.emitAlert(
                        DalroBexAlert(
                            message = TextSource.Str(currentState?.zone?.postInitiateMessage ?: ""),
                            onConfirm = model.onStartParkingSuccessCallback
                        )
                    )
                } else {
                    model.onStartParkingSuccessCallback()
                }

            }
            is CreateTicketState.Loading -> {
                // Only Loading changes this flag in this collector.
                model._isCreatingTicket.value = true
            }
            is CreateTicketState.Error -> {
                // Binding the error lets each branch read msg from its own subtype.
                when(val error = value.err) {
                    is CreateTicketError.General -> {
                        model.emitAlert(
                            DalroBexAlert(
                                title = TextSource.Res(R.string.error_start_parking),
                                message = TextSource.Str(error.msg)
                            )
                        )
                    }
                    is CreateTicketError.Offline -> {
                        // Both onNetworkSettingClick and its onConfirm must be non-null; otherwise
                        // the offline case shows nothing.
                        model.onNetworkSettingClick?.onConfirm?.let {
                            model.emitAlert(DalroBexAlert.offlineDialog(
                                onGotoSettingsClick = it
                            ))
                        }
                    }
                    is CreateTicketError.UpdateCardDetails -> {
                        // Confirm and dismiss both come from the same handler, so a null handler
                        // means no card alert.
                        model.onUpdateCardDetailsClick?.let {
                            model.emitAlert(DalroBexAlert(
                                title = TextSource.Res(R.string.settings_card_button),
                                message = TextSource.Str(error.msg),
                                confirmText = TextSource.Res(R.string.update_button),
                                dismissText = TextSource.Res(R.string.cancel_button_text),
                                onConfirm = it.onConfirm,
                                onDismiss = it.onDismiss
                            ))
                        }
                    }
                    is CreateTicketError.TicketRecentlyStarted -> {
                        // The alert only appears when an onTicketRecentlyStarted handler is set.
                        // Confirming keeps the existing session, while cancelling restarts through
                        // StartParkingRetry.
                        model.onTicketRecentlyStarted?.let {
                            // A new StartParkingRetry bound to the model is built for each alert.
                            model.emitAlert(DalroBexAlert(
                                title = TextSource.Res(R.string.alert_ticket_existing_session_title),
                                message = TextSource.Str(error.msg),
                                confirmText = TextSource.Res(R.string.alert_ticket_existing_session_keep),
                                dismissText = TextSource.Res(R.string.alert_ticket_existing_session_restart),
                                onConfirm = it.onConfirm,
                                onDismiss = StartParkingRetry(model),
                            ))
                        }
                    }
                }
            }
        }
    }
}
