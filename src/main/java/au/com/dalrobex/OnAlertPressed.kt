/*
 * Callbacks for an alert's OK, OK-with-Vehicle and cancel actions.
 */
package au.com.dalrobex

import au.com.dalrobex.models.Vehicle

interface OnAlertPressed {
    fun onOkPressed()
    fun onOkPressedWithData(v: Vehicle)
    fun onCancelPressed()
}
