/*
 * Downloads a transaction's receipt PDF through the view model and opens it in a PDF viewer. An
 * error alert is shown if either step fails. The view model runs the download, and this class only
 * supplies the save function and the success and failure callbacks.
 */
package au.com.dalrobex

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import au.com.dalrobex.cleanarchitectureapp.core.ActivityUtils.openPDFViewer
import au.com.dalrobex.cleanarchitectureapp.core.DownloadUtils
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert.Companion.alert
import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel

class ReceiptDownloadHandler(
    private val model: SessionsScreenViewModel,
    private val activity: androidx.fragment.app.FragmentActivity,
    private val context: Context,
    private val pdfViewLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) : (String) -> Unit {
    override fun invoke(transactionId: String) {
        // DownloadUtils.savePdfToAppTempDir is passed as the save step, so the view model decides
        // when it runs. The activity serves as the download context, while context is used to open
        // the viewer.
        model.getTransactionInvoice(
            transactionId = transactionId,
            context = activity,
            saveFileCallback = DownloadUtils::savePdfToAppTempDir,
            onSuccessCallBack = { pdfFile ->
                model.pdfReceipt = pdfFile
                val intent = context.openPDFViewer(pdfFile, pdfViewLauncher)
                if (!intent) {
                    // openPDFViewer returns a Boolean. A false result shows the opening-error
                    // alert, which differs from the download-error alert below, and pdfReceipt
                    // stays set either way.
                    activity.alert(
                        DalroBexAlert(
                            title = TextSource.Res(R.string.error),
                            message = TextSource.Res(R.string.error_opening_receipt)
                        )
                    )
                }
            },
            onFailureCallback = {
                activity.alert(
                    DalroBexAlert(
                        title = TextSource.Res(R.string.error),
                        message = TextSource.Res(R.string.error_downloading_receipt)
                    )
                )
            }
        )
    }
}
