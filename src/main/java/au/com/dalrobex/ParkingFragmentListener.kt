/*
 * Declares a single callback with no arguments or result, for find-parking clicks.
 */
package au.com.dalrobex

interface ParkingFragmentListener {
    fun onFindParkingClicked()
}
