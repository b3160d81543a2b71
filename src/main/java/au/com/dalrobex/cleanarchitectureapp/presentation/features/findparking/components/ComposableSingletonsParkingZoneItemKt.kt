/*
 * Holds a composable lambda that renders ParkingZoneItem for the first MOCK zone.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.runtime.Composable
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

object ComposableSingletonsParkingZoneItemKt {
  /**
   * get(0) needs MOCK to have at least one element, and the trailing lambda does nothing.
   */
  internal var lambda_1: @Composable () -> Unit = {
    ParkingZoneItem(
      parkingZonesParcel = ParkingZoneParcel.MOCK.get(0)
    ) {
    }
  }
}
