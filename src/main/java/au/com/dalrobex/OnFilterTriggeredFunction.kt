/*
 * Wraps onFilterTriggered as a () -> Unit, forwarding every call to the held view model.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class OnFilterTriggeredFunction(
    private val viewModel: FindParkingScreenViewModel,
) : () -> Unit by viewModel::onFilterTriggered
