/*
 * Kotlin function object that does nothing when invoked, usable as a no-op callback.
 */
package au.com.dalrobex

    object ParkingFragmentEmptyAction : () -> Unit {
        override fun invoke() {}
    }
