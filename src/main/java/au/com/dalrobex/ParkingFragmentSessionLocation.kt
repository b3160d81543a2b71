/*
 * Opens navigation to a session's coordinates in Google Maps, and shows an error alert when that
 * cannot be opened.
 */
package au.com.dalrobex

import android.content.Context

import androidx.fragment.app.FragmentActivity

import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils.openGoogleMapsNavigation
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert.Companion.alert
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.models.SessionInfoUIModel

    class ParkingFragmentSessionLocation(
        private val context: Context,
        private val fragActivity: FragmentActivity
    ) : (SessionInfoUIModel) -> Unit {
        override fun invoke(session: SessionInfoUIModel) {
            // A session without coordinates is ignored: no navigation is attempted and no alert is
            // shown.
            session.coordinates?.let { coords ->
                if (!context.openGoogleMapsNavigation(coords)) {
                    // This is reached only when openGoogleMapsNavigation reports failure by
                    // returning false.
                    fragActivity.alert(
                        DalroBexAlert(
                            title = TextSource.Res(R.string.error),
                            message = TextSource.Res(R.string.error_opening_google_maps)
                        )
                    )
                }
            }
        }
    }
