/*
 * Parses date strings against two patterns and tests whether two dates fall on the same calendar
 * day. Both formatters and both Calendar objects are static and shared by every call.
 */
package au.com.dalrobex.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CouponDateUtils {

    public static final String DATE_FORMAT1 = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String DATE_FORMAT2 = "yyyy-MM-dd";
    public static final String DATE_FORMAT3 = "yyyy-MM-dd HH:mm:ss";

    private static final SimpleDateFormat longDateFormat = new SimpleDateFormat(DATE_FORMAT1);
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat(DATE_FORMAT2);
    /**
     * Tries the date-and-time pattern first, then the date-only pattern, and returns null when
     * neither parses; a date-only string fails the first pattern because it has no 'T' part, then
     * succeeds on the second.
     */
    public static Date parseDate(String date) {
        try {
            return longDateFormat.parse(date);
        } catch (ParseException e1) {
            try {
                return shortDateFormat.parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static String formatDate(Date d){

        return null;
    }

    private static final Calendar cal1 = Calendar.getInstance();
    private static final Calendar cal2 = Calendar.getInstance();

    /**
     * Compares year and day of year in the default time zone, so two times on the same day match
     * however many hours apart they are.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        cal1.setTime(date1);
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

}
