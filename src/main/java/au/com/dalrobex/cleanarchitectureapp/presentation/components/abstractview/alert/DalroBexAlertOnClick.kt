/*
 * Holds the optional confirm and dismiss callbacks an alert can run.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert

data class DalroBexAlertOnClick(
    override var onConfirm: (() -> Unit)? = null,
    override var onDismiss: (() -> Unit)? = null
) : IDalroBexAlertOnClick
