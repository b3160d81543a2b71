/*
 * Handles the set-up-parking activity's result. It first asks the view model to refresh location
 * and zones. Then, only for the parking-started code, it reads the parcel from the result intent
 * and passes it to the fragment's onParkingStarted callback.
 */
package au.com.dalrobex

import android.os.Build
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingStartedParcel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingActivity

internal class ParkingResultHandler(
    private val viewModel: FindParkingScreenViewModel,
    private val fragment: FindParkingFragment,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        // This runs for every result code, so zones reload whenever the screen gets a result back.
        viewModel.mightUpdateLocationAndLoadZones()
        // Result code sent back once parking has been started
        if (result.resultCode == SetUpParkingActivity.RESULT_PARKING_STARTED) {
            val data = result.data
            // The parcel stays null when the result carries no intent or no such extra.
            val parcel: ParkingStartedParcel? = data?.let {
                // API 33 and up use the type-safe overload. Older versions use the deprecated one
                // with a safe cast, so an extra of the wrong type yields null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra(
                        ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL,
                        ParkingStartedParcel::class.java,
                    )
                } else {
                    @Suppress("DEPRECATION")
                    it.getParcelableExtra<Parcelable>(ParkingStartedParcel.KEY_PARKING_STARTED_PARCEL) as? ParkingStartedParcel
                }
            }
            // onParkingStarted is lateinit; the callback is skipped while it is not set
            val onParkingStarted = try {
                fragment.onParkingStarted
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            onParkingStarted?.invoke(parcel)
        }
    }
}
