/*
 * Wraps onSearchZonesValueChanged as a (String) -> Unit, passing each string straight to the view
 * model.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class OnSearchZonesValueChangedFunction(
    private val viewModel: FindParkingScreenViewModel,
) : (String) -> Unit by viewModel::onSearchZonesValueChanged
