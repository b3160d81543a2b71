/*
 * Hands the GoogleMap instance to the view model once the map reports it is ready, as a plain
 * Kotlin function.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

import com.google.android.gms.maps.GoogleMap

internal class MapReadyListener(private val viewModel: FindParkingScreenViewModel) :
    (GoogleMap) -> Unit {

    override fun invoke(googleMap: GoogleMap) {
        viewModel.onMapReady(googleMap)
    }

}
