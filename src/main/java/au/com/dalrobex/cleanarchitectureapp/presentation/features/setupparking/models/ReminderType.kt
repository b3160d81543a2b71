/*
 * Names the reminder kinds that Reminder.id holds and that isReminderTypeOn matches on.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

enum class ReminderType {
    ParkingReminder,
    DrivingReminder,
}
