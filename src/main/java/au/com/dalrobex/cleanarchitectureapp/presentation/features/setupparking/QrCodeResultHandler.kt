/*
 * Reads the scanner activity's result. Only a result with the scanner's QR code result code and a
 * string extra is passed on, and the text goes to the view model to be validated as a promotion
 * code. Any other result is ignored.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import androidx.activity.result.ActivityResult
import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity

internal class QrCodeResultHandler(private val activity: SetUpParkingActivity) : (ActivityResult) -> Unit {
    override fun invoke(activityResult: ActivityResult) {
        if (activityResult.resultCode == QRCodeScannerActivity.RESULT_CODE_QR_CODE) {
            activityResult.data?.getStringExtra(QRCodeScannerActivity.QR_CODE_EXTRA_KEY)
                ?.let { promoCode ->
                    activity.setUpParkingViewModel.validatePromotion(promoCode)
                }
        }
    }
}
