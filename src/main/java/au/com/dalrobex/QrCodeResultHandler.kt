/*
 * Handles the QR scanner's activity result. A scanned code becomes the view model's promotion
 * token, and a promotion is then requested with it.
 */
package au.com.dalrobex

import androidx.activity.result.ActivityResult
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel
import au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner.QRCodeScannerActivity

class QrCodeResultHandler(
    private val model: SessionsScreenViewModel
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        // Any other result code, such as a cancelled scan, is ignored. A result with no QR code
        // extra is ignored too.
        if (result.resultCode == QRCodeScannerActivity.RESULT_CODE_QR_CODE) {
            val qrCode = result.data?.getStringExtra(QRCodeScannerActivity.QR_CODE_EXTRA_KEY)
            qrCode?.let {
                model.currentPromotionToken = it
                model.addPromotion()
            }
        }
    }
}
