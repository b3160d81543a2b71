/*
 * Checks whether a millisecond timestamp is strictly after a reference date, which defaults to
 * now.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

import java.util.Date

object DateValidators {
    fun onlyFutureDates(timeMs: Long, date: Date = Date()): Boolean = timeMs > date.time
}
