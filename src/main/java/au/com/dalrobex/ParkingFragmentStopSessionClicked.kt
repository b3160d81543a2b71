/*
 * Callback that passes the session a user chose to stop to the sessions view model, which handles
 * the stop.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel

    class ParkingFragmentStopSessionClicked(
        private val viewModel: SessionsScreenViewModel
    ) : (SessionInfoUIModel) -> Unit {
        override fun invoke(session: SessionInfoUIModel) {
            viewModel.stopSessionClicked(session)
        }
    }
