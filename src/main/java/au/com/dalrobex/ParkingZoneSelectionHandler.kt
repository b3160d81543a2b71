/*
 * Decides what tapping a parking zone does. A free zone with a non-empty name is stored as the
 * tapped zone, and an alert offers to view its info or close. Confirming raises the free-zone
 * dialog flag, and dismissing clears the tapped zone. Any other zone launches the set-up-parking
 * activity through the result launcher, with the zone name as an extra; this includes a free zone
 * whose name is null or empty.
 */
package au.com.dalrobex

import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity

import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert.Companion.alert
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingActivity
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

internal class ParkingZoneSelectionHandler(
    private val viewModel: FindParkingScreenViewModel,
    private val fragActivity: FragmentActivity,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) : (ParkingZoneParcel) -> Unit {

    override fun invoke(parkingZoneParcel: ParkingZoneParcel) {
        if (parkingZoneParcel.isFreeParking && !parkingZoneParcel.zoneName.isNullOrEmpty()) {
            // Stored before the alert, because the zone-info sheet is composed only for a non-null
            // tapped zone and must have data once confirming raises the dialog flag.
            viewModel.currentTappedZone.value = parkingZoneParcel
            fragActivity.alert(
                DalroBexAlert(
                    title = TextSource.Res(R.string.free_zone_title),
                    message = TextSource.Res(R.string.free_zone_msg),
                    confirmText = TextSource.Res(R.string.view_zone_info),
                    dismissText = TextSource.Res(R.string.close),
                    onConfirm = FreeZoneDialogOpener(viewModel),
                    onDismiss = TappedZoneClearer(viewModel)
                )
            )
        } else {
            val intent = Intent(context, SetUpParkingActivity::class.java)
            intent.putExtra("PARKING_ZONE_NAME_KEY", parkingZoneParcel.zoneName)
            launcher.launch(intent)
        }
    }

}
