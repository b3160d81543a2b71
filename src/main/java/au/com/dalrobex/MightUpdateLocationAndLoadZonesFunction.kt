/*
 * Adapts the view model's mightUpdateLocationAndLoadZones into a (Boolean) -> Unit value,
 * delegating each call to it.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

internal class MightUpdateLocationAndLoadZonesFunction(
    private val viewModel: FindParkingScreenViewModel,
) :
    (Boolean) -> Unit by viewModel::mightUpdateLocationAndLoadZones
