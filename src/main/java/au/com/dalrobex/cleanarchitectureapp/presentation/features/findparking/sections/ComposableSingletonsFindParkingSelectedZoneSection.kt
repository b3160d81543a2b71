/*
 * Holds two composable lambdas for the selected-zone section: a close icon labeled with the
 * localized close string, and a sample render of the section itself.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R
import au.com.dalrobex.models.parkingmap.ParkingZoneParcel

object ComposableSingletonsFindParkingSelectedZoneSection {
    internal val closeIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(id = R.string.close),
            )
        }

    /**
     * Reads the first entry of ParkingZoneParcel.MOCK, so that list must not be empty or this
     * lambda throws. The park-here and close clicks do nothing here.
     */
    internal val selectedZoneSectionPreview: @Composable () -> Unit =
        {
            FindParkingSelectedZoneSection(
                parkingZoneParcel = ParkingZoneParcel.MOCK[0],
                onParkHereClicked = {},
                onClose = {},
            )
        }
}
