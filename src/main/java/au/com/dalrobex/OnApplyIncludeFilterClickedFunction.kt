/*
 * Exposes the view model's onApplyIncludeFilterClicked as a () -> Unit, forwarding every call to
 * it.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class OnApplyIncludeFilterClickedFunction(
    private val viewModel: FindParkingScreenViewModel,
) : () -> Unit by viewModel::onApplyIncludeFilterClicked
