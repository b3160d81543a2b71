package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.runtime.Composable
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

object `ComposableSingletons$ParkingZoneItemKt` {
  internal var lambda_1: @Composable () -> Unit = {
    ParkingZoneItem(
      parkingZone = ParkingZoneParcel.MOCK.get(0)
    ) {
    }
  }
}
