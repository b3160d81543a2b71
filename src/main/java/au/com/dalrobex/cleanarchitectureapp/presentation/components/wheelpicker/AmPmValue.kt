package au.com.dalrobex.cleanarchitectureapp.presentation.components.wheelpicker

import java.time.LocalTime

/**
 * Half of the day for the 12-hour wheel. The wheel shows the entry names, "AM" and "PM".
 */
enum class AmPmValue {
    AM,
    PM;

    companion object {
        /**
         * 00:00 to 11:59 is AM; 12:00 onwards is PM.
         */
        fun amPmValueFromLocalTime(localTime: LocalTime): AmPmValue =
            if (localTime.hour < 12) AM else PM

        /**
         * 12 AM is hour 0 and 12 PM is hour 12; any other PM hour adds 12, so 3 PM gives 15.
         */
        fun hour12ToHour24(hour12: Int, amPmValue: AmPmValue): Int =
            when (amPmValue) {
                AM -> if (hour12 == 12) 0 else hour12
                PM -> if (hour12 == 12) 12 else hour12 + 12
            }
    }
}
