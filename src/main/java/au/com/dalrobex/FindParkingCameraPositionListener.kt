/*
 * Forwards each camera position it receives to the view model unchanged, so the map's
 * camera-change callback can be passed around as a plain Kotlin function.
 */
package au.com.dalrobex

import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel

import com.google.android.gms.maps.model.CameraPosition

internal class FindParkingCameraPositionListener(
    private val viewModel: FindParkingScreenViewModel
) : (CameraPosition) -> Unit {

    override fun invoke(cameraPosition: CameraPosition) {
        viewModel.onCameraPositionChanged(cameraPosition)
    }

}
