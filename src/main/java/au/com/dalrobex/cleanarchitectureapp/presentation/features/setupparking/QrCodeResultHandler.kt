package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.activity.result.ActivityResult

internal class QrCodeResultHandler(private val activity: SetUpParkingActivity) : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        // Only result code 500 counts. A missing intent or extra is ignored without notice.
        if (activityResult.resultCode == 500) {
            activityResult.data?.getStringExtra("QRCodeExtraKey")
                ?.let { promoCode ->
                    activity.setUpParkingViewModel.validatePromotion(promoCode)
                }
        }
    }
}
