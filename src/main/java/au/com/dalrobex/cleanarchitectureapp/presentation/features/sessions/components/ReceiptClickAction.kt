/*
 * Captures a receipt string so calling this no-argument function forwards it to the receipt-click
 * callback.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

internal class ReceiptClickAction(
    private val onReceiptClicked: (String) -> Unit,
    private val receipt: String,
) : () -> Unit {
    override fun invoke() {
        onReceiptClicked(receipt)
    }
}
