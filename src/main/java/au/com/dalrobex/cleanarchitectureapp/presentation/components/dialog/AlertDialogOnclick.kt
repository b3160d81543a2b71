/*
 * Pairs an optional positive and negative click handler, both defaulting to null.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog

data class AlertDialogOnclick(
    var positiveButtonOnClick: (() -> Unit)? = null,
    var negativeButtonOnClick: (() -> Unit)? = null
)
