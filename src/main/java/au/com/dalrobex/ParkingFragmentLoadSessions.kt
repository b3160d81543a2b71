/*
 * Callback that asks the sessions view model to load sessions each time it is invoked.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel

    class ParkingFragmentLoadSessions(
        private val viewModel: SessionsScreenViewModel
    ) : () -> Unit {
        override fun invoke() {
            viewModel.loadSessions()
        }
    }
