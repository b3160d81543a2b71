package au.com.dalrobex.cleanarchitectureapp.presentation.features.qrcodescanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import au.com.dalrobex.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

/**
 * Full-screen camera scanner for promotion QR codes, opened for a result by the set-up parking
 * screen and the sessions tab once the camera permission is granted. The first QR code read is
 * returned with result code RESULT_CODE_QR_CODE (500) and its text in QR_CODE_EXTRA_KEY
 * ("QRCodeExtraKey"), which is what their QrCodeResultHandlers read. Back, or a camera that cannot
 * be used, returns RESULT_CANCELED, which they ignore.
 */
class QRCodeScannerActivity : AppCompatActivity() {

    private lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var capture: CaptureManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zxing_capture)

        barcodeView = findViewById(R.id.zxing_barcode_scanner)
        // Only QR codes are decoded, and the prompt matches the promotion scan.
        barcodeView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        barcodeView.setStatusText(getString(R.string.prompt_barcode_scan_title))

        // No beep on a read, as with the earlier IntentIntegrator scans. CaptureManager reads this
        // from the intent in initializeFromIntent.
        intent.putExtra(Intents.Scan.BEEP_ENABLED, false)

        // CaptureManager opens the camera (asking for the permission if needed), locks the
        // orientation and closes the scanner after a period without a read.
        capture = QRCodeCaptureManager(this, barcodeView)
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The volume keys switch the torch on and off while scanning.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    /**
     * Returns a read in the form the callers expect instead of the library's RESULT_OK and
     * SCAN_RESULT extra.
     */
    private class QRCodeCaptureManager(
        private val scanner: Activity,
        barcodeView: DecoratedBarcodeView
    ) : CaptureManager(scanner, barcodeView) {
        override fun returnResult(rawResult: BarcodeResult) {
            scanner.setResult(RESULT_CODE_QR_CODE, Intent().putExtra(QR_CODE_EXTRA_KEY, rawResult.text))
            closeAndFinish()
        }
    }

    companion object {
        /** Result code of a successful read. */
        const val RESULT_CODE_QR_CODE = 500

        /** Extra holding the text of the QR code read. */
        const val QR_CODE_EXTRA_KEY = "QRCodeExtraKey"
    }
}
