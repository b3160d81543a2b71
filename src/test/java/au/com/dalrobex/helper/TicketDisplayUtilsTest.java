/*
 * Pins the text that TicketDisplayUtils.getDurationDisplayString gives for minute counts under its
 * boolean arguments. With the first argument false, it shows minutes, whole hours or
 * hours:minutes, and 1440 shows All Day unless the four-argument form's last argument is true.
 * With the first argument true, it shows days, months and years, and with the third argument also
 * false it shows only the number.
 */
package au.com.dalrobex.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TicketDisplayUtilsTest {

    @Test
    public void hourAndMinuteDurations() {
        assertEquals("45 minutes", TicketDisplayUtils.getDurationDisplayString(45, false, true));
        assertEquals("1 hour", TicketDisplayUtils.getDurationDisplayString(60, false, true));
        // 65 minutes is 1 hour and 5 minutes, written as 1:05 with two minute digits.
        assertEquals("1:05 hours", TicketDisplayUtils.getDurationDisplayString(65, false, true));
        assertEquals("All Day", TicketDisplayUtils.getDurationDisplayString(1440, false, true));
        assertEquals("24 hours", TicketDisplayUtils.getDurationDisplayString(1440, false, false, true));
    }

    @Test
    public void dayMonthAndYearDurations() {
        int day = 24 * 60;
        // Worked example: 1440 + 500 minutes shows "1 day", so the leftover 500 minutes (8:20) are
        // not shown.
        assertEquals("1 day", TicketDisplayUtils.getDurationDisplayString(day + 500, true, true));
        assertEquals("3 months", TicketDisplayUtils.getDurationDisplayString(93 * day, true, true));
        assertEquals("1 year", TicketDisplayUtils.getDurationDisplayString(365 * day, true, true));
        // 400 days is shown as one year of 365 days plus 35 days.
        assertEquals("1 year 35 days", TicketDisplayUtils.getDurationDisplayString(400 * day, true, true));
        // Two days with the third argument false gives the bare count "2", with no unit.
        assertEquals("2", TicketDisplayUtils.getDurationDisplayString(2 * day, true, false));
    }
}
