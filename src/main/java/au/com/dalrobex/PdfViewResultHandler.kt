package au.com.dalrobex

import androidx.activity.result.ActivityResult

import au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel

/**
 * Handle the result from preview receipt screen.
 * Regardless whether the result is okay, delete the pdf receipt and nullify the pdf receipt.
 *
 * [sessionsScreenViewModel]: The session view model.
 */
internal class PdfViewResultHandler(
    private val sessionsScreenViewModel: SessionsScreenViewModel,
) : (
    ActivityResult,
) -> Unit {
    /**
     * The result code is never read. Cancelling and finishing the preview are treated alike.
     */
    override fun invoke(result: ActivityResult) {
        // for any case, need to delete the temporary pdf.
        sessionsScreenViewModel.pdfReceipt?.delete()
        // Cleared after deleting so a repeated result finds null and does nothing.
        sessionsScreenViewModel.pdfReceipt = null
    }
}
