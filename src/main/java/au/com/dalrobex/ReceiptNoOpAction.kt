/*
 * A shared no-argument callback that does nothing when it is called.
 */
package au.com.dalrobex

val ReceiptNoOpAction: () -> Unit = {}
