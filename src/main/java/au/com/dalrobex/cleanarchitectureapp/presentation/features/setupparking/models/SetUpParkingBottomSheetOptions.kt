/*
 * Enumerates seven bottom sheet options that carry no data or behaviour.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

enum class SetUpParkingBottomSheetOptions {
    REMINDERS,
    VEHICLES,
    RATES,
    DISCOUNTS,
    INFO,
    PERMITTED_DURATIONS,
    PARKING_FEES
}
