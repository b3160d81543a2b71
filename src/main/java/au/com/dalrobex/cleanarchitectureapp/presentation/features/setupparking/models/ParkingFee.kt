/*
 * Pairs a fee label with its already formatted amount text.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

data class ParkingFee(
    val title: String,
    val amount: String
)
