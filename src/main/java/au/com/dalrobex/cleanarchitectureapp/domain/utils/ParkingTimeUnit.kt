/*
 * Tells toParkingTimeString whether its integer counts minutes or days.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

enum class ParkingTimeUnit {
    HOURS,
    DAYS
}
