/*
 * Formats a TimePickerState's 24-hour hour and minute as 12-hour text with an am/pm suffix and no
 * space.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

import androidx.compose.material3.TimePickerState

object TimePickerStateUtils {
    fun TimePickerState.getTimeString(): String {
        val amPm = if (this.hour in 0..11) "am" else "pm"
        val hourString = when {
            // Hours 0 and 12 both map to 12, so hour 0 minute 5 reads 12:05am and hour 13 reads
            // 1:05pm.
            this.hour % 12 == 0 -> "12"
            else -> this.hour.rem(12).toString()
        }
        var minuteString = "%02d".format(this.minute)
        return "$hourString:$minuteString$amPm"
    }

}
