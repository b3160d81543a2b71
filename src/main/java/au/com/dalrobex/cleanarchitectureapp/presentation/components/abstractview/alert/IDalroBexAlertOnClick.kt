/*
 * Declares the two mutable, nullable button callbacks that an alert exposes.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert

// Common 2 buttons interface
interface IDalroBexAlertOnClick {
    var onConfirm: (() -> Unit)?
    var onDismiss: (() -> Unit)?
}
