/*
 * Turns parking tariff data into display text. A cost string holds either one cents value or a
 * "minutes:cents;..." schedule, and getCostPerTimeUnitDisplay sends it to a fixed or a row-by-row
 * rendering. Each cost is formatted by getFixedTariffCostPerTimeUnit and each duration by
 * getDurationDisplayString. Day, month and year labels come from the minute constants and the
 * DAYS_IN_MONTHS table. The class also parses transaction timestamps into the shared static
 * calendar, and compares dates first by whole UTC day and then by time within the day.
 */
package au.com.dalrobex.helper;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TicketDisplayUtils
{
    public static final int MINUTES_IN_DAY = 60 * 24;
    public static final int DAYS_IN_YEAR = 365;
    public static final int DAYS_IN_LEAP_YEAR = 366;

    /**
     * Key is the number of days, Value is the number of months
     */
    public static final Map<Integer, Integer> DAYS_IN_MONTHS = new HashMap<Integer, Integer>()
    {{
        // Every month counts as 31 days, except 12 months, which is the 365-day year. Lookups
        // match only these exact day counts, so 30 or 60 days fall through to a plain day count.
        put(31, 1);
        put(62, 2);
        put(93, 3);
        put(124, 4);
        put(155, 5);
        put(186, 6);
        put(217, 7);
        put(248, 8);
        put(279, 9);
        put(310, 10);
        put(341, 11);
        put(365, 12);
    }};

    /**
     * 1440 * 365 = 525600 minutes; variable tariff rows use it to decide when a range start is
     * shown in years.
     */
    public static final int MINUTES_IN_YEAR = MINUTES_IN_DAY * DAYS_IN_YEAR;
    public static final int MINUTES_IN_LEAP_YEAR = MINUTES_IN_DAY * DAYS_IN_LEAP_YEAR;

    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    public static DateFormat TRANSACTION_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static DateFormat TRANSACTION_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static String MAX_COST_BASIC_TEXT = "Max cost";
    public static Calendar calendar = Calendar.getInstance();


    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" in the device's default time zone. A null or unparsable
     * string lands in the catch and yields the epoch, Date(0), instead of an exception.
     */
    public static Date getTimeFromString(String time)
    {
        try
        {
            calendar.setTime(TRANSACTION_DATETIME_FORMAT.parse(time));
            return new Date(calendar.getTimeInMillis());
        }
        catch (ParseException | NullPointerException e)
        {
            // Do nothing.  Return clause will take care of this
        }
        return new Date(0);
    }

    // The dollarAmount parameter is in cents right now
    public static String getCostPerTimeUnitDisplay(String dollarAmount, int maxCostInCents, int minMinutesIncrement, boolean useDaysTimeUnit)
    {
        // A null amount gives null; any colon marks a variable schedule.
        if (dollarAmount != null)
        {
            // See if dollarAmount is a variable tariff (case-sensitive)
            if (dollarAmount.contains(":"))
            {
                return getVariableTariffDisplay(dollarAmount, maxCostInCents, minMinutesIncrement, useDaysTimeUnit);
            }

            // Minutes of -1 never match a month block, and addMaxCostLine is true, so the max cost
            // line comes from the fixed formatter. Example: "250" with no max cost and a 30-minute
            // increment gives "$2.50 per hour". Non-numeric text throws NumberFormatException
            // here.
            return getFixedTariffCostPerTimeUnit(-1, Integer.valueOf(dollarAmount), maxCostInCents, minMinutesIncrement, false, true, useDaysTimeUnit);
        }
        return null;
    }

    private static String getVariableTariffDisplay(String variableTariffString, int maxCostInCents, int minMinutesIncrement, boolean useDaysTimeUnit)
    {
        TreeMap<Integer, Integer> variableTariff = new TreeMap<>();

        // "120:150;60:200" becomes {60=200, 120=150}; the TreeMap sorts by minutes whatever the
        // input order, and a repeated minute key keeps the later cost.
        String[] tariffs = variableTariffString.split(";");
        for (String tariff : tariffs)
        {
            String[] costs = tariff.split(":");
            variableTariff.put(Integer.valueOf(costs[0]), Integer.valueOf(costs[1]));
        }

        StringBuilder builder = new StringBuilder();

        Iterator<Integer> iterator = variableTariff.keySet().iterator();
        // Cumulative only in hour mode and only when each key is exactly 60 minutes after the one
        // before; each block's cost is then added to the running total.
        boolean isCumulativeTariff = !useDaysTimeUnit && isCumulativeTariff(variableTariff);

        // The first row always starts at 0 and ends at the smallest key.
        int startIndex = iterator.next();
        builder.append("0 - ").append(getDurationDisplayString(startIndex, useDaysTimeUnit, true));
        builder.append(" = ").append(getFixedTariffCostPerTimeUnit(startIndex, variableTariff.get(startIndex), maxCostInCents, minMinutesIncrement, isCumulativeTariff, false, useDaysTimeUnit));
        builder.append("\n\n");

        int previousCost = variableTariff.get(startIndex);

        // Cumulative example, max 400 cents, increment 30, {60=200, 120=150, 180=100}: rows are "0
        // - 1 hour = $2", "1 - 2 hours = $3.50" (150+200) and "2 - 3 hours = $4" (450 capped to
        // 400), followed by "Max cost = $4".
        while (iterator.hasNext())
        {
            int timeBlock = iterator.next();
            int cost = variableTariff.get(timeBlock);

            if (isCumulativeTariff)
            {
                cost += previousCost;

                if (maxCostInCents > 0)
                {
                    cost = Math.min(maxCostInCents, cost);
                }
            }

            // A final block of exactly 1440 minutes becomes an open-ended row labelled with the
            // previous start, e.g. start 180 gives "3 hours+ (max stay) = ...".
            if (!iterator.hasNext() && timeBlock == MINUTES_IN_DAY)
            {
                builder.append(getDurationDisplayString(startIndex, useDaysTimeUnit, true)).append("+ (max stay) = ");
                builder.append(getFixedTariffCostPerTimeUnit(timeBlock, cost, maxCostInCents, minMinutesIncrement, isCumulativeTariff, false, useDaysTimeUnit)).append("\n\n");
            }
            else
            {
                // Example: a start of 44640 minutes (31 days) in day mode writes no "start - "
                // prefix, so the row reads "2 months = ..." for an end of 62 days.
                if (isNumberOfMinutesMatchMonth(startIndex) && useDaysTimeUnit) {
                    // The start is a whole number of months, so only the end of the range is shown
                } else {
                    // A start of a year or more uses the day formatter without units, e.g. 525600
                    // gives "1". Below a year, day mode gives a bare day count, and hour mode
                    // gives a bare hour count when whole, or a full label such as "1:30 hours" for
                    // 90.
                    if (startIndex >= MINUTES_IN_YEAR) {
                        builder.append(getDurationDisplayString(startIndex, useDaysTimeUnit, false));
                    } else {
                        builder.append(useDaysTimeUnit ? startIndex / MINUTES_IN_DAY : (startIndex % 60 != 0 ? getDurationDisplayString(startIndex, useDaysTimeUnit, true) : startIndex / 60));
                    }
                    // A start of 200 days with an end of 525600 minutes reads "200 days - 1 year",
                    // because the bare start number has no unit of its own.
                    if (timeBlock >= MINUTES_IN_YEAR && startIndex < MINUTES_IN_YEAR) {
                        builder.append(" days");
                    }
                    builder.append(" - ");
                }

                builder.append(getDurationDisplayString(timeBlock, useDaysTimeUnit, true));
                builder.append(" = ").append(getFixedTariffCostPerTimeUnit(timeBlock, cost, maxCostInCents, minMinutesIncrement, isCumulativeTariff, false, useDaysTimeUnit)).append("\n\n");
            }

            // The capped running total becomes the base for the next cumulative block, and each
            // row starts where the previous one ended.
            previousCost = cost;
            startIndex = timeBlock;
        }

        // Whole dollars drop the decimals, e.g. 1500 gives "$15" and 1550 gives "$15.50"; trim
        // removes the trailing blank lines.
        if (maxCostInCents > 0)
        {
            builder.append(MAX_COST_BASIC_TEXT).append(" = $").append(maxCostInCents%100 == 0 ? maxCostInCents/100 : String.format(Locale.ENGLISH, "%.2f", maxCostInCents / 100f)).append("\n\n");
        }

        return builder.toString().trim();
    }

    /**
     * Example: 89280 minutes (62 days) is true, 86400 (60 days) is false, and -1 is false because
     * -1 % 1440 is -1.
     */
    private static boolean isNumberOfMinutesMatchMonth(int minutes){
        return minutes % (60*24) == 0 && DAYS_IN_MONTHS.containsKey(minutes / (60*24));
    }

    /**
     * A single-entry tariff also counts as cumulative, and keys need not start at 60, so {30, 90}
     * counts too.
     */
    private static boolean isCumulativeTariff(TreeMap<Integer, Integer> variableTariff)
    {
        Iterator<Integer> iterator = variableTariff.keySet().iterator();

        int previousIndex = iterator.next();

        while (iterator.hasNext())
        {
            int nextIndex = iterator.next();
            if (nextIndex - previousIndex != 60)
            {
                return false;
            }
            previousIndex = nextIndex;
        }
        return true;
    }

    private static String getFixedTariffCostPerTimeUnit(int minutes, int tariff, int maxCostInCents, int minMinutesIncrement, boolean isCumulativeTariff, boolean addMaxCostLine, boolean useDaysTimeUnit)
    {
        boolean isATPApp = TextUtils.equals("au.com.dalrobex", "au.com.dalrobex.atpark");

        // A zero tariff returns the free text before any month scaling or max cost handling.
        if (tariff == 0) {
            if (isATPApp) {
                return "Currently free check machines";
            }
            return "Free";
        }

        // In day mode a month block's per-day tariff is scaled by its days, e.g. 500 cents at
        // 44640 minutes becomes 500 * 31 = 15500, shown as "$155" without "per day".
        boolean nMonths = isNumberOfMinutesMatchMonth(minutes) && useDaysTimeUnit;
        if(nMonths)
        {
            tariff = tariff * minutes / MINUTES_IN_DAY;
        }

        Float amountAsDollars = ((float)tariff) / 100f;

        StringBuilder builder = new StringBuilder();

        // When the max cost equals the (possibly scaled) tariff, it always shows two decimals and
        // no unit suffix; hour mode also needs a 60-minute increment for this.
        if (useDaysTimeUnit)
        {
            // If the maxCostInCents is equal to the daily tariff, then that tariff must be the max cost and it is displayed instead of per-day
            if (maxCostInCents == tariff)
            {
                builder.append(String.format(Locale.ENGLISH, "$%.2f", amountAsDollars));
            }
            else
            {
                // Remove the .00 if it exists
                if (amountAsDollars == Math.floor(amountAsDollars) && !Float.isInfinite(amountAsDollars))
                {
                    builder.append(String.format(Locale.ENGLISH, "$%.0f", amountAsDollars)).append((isCumulativeTariff || nMonths) ? "" : " per day");
                }
                else
                {
                    builder.append(String.format(Locale.ENGLISH, "$%.2f", amountAsDollars)).append((isCumulativeTariff || nMonths) ? "" : " per day");
                }
            }
        }
        else
        {
            // See special comment above
            if (maxCostInCents == tariff && minMinutesIncrement == 60)
            {
                builder.append(String.format(Locale.ENGLISH, "$%.2f", amountAsDollars));
            }
            else
            {
                // Remove the .00 if it exists
                if (amountAsDollars == Math.floor(amountAsDollars) && !Float.isInfinite(amountAsDollars))
                {
                    // Whole amounts drop the decimals, e.g. 300 gives "$3 per hour"; cumulative
                    // rows omit the suffix because they show running totals.
                    builder.append(String.format(Locale.ENGLISH, "$%.0f", amountAsDollars)).append(isCumulativeTariff ? "" : " per hour");
                }
                else
                {
                    builder.append(String.format(Locale.ENGLISH, "$%.2f", amountAsDollars)).append(isCumulativeTariff ? "" : " per hour");
                }
            }
        }

        // Only the fixed path asks for this line; the variable path appends its own max cost line
        // after all rows.
        if (addMaxCostLine && maxCostInCents > 0)
        {
            builder.append("\n\n");
            builder.append(MAX_COST_BASIC_TEXT).append(" = $").append(maxCostInCents%100 == 0 ? maxCostInCents/100 : String.format(Locale.ENGLISH, "%.2f", maxCostInCents / 100f));
        }

        return builder.toString();
    }

    /**
     * This overload always allows "All Day" for 1440 minutes.
     */
    public static String getDurationDisplayString(int minutes, boolean isMinMinutesIncrementForDays, boolean displayUnit){
        return getDurationDisplayString(minutes, isMinMinutesIncrementForDays, true, displayUnit);
    }

    /**
     *
     * @param minutes -  duration in minutes to be displayed as string
     * @param isMinMinutesIncrementForDays - true if the duration should be shown in days, months or years
     * @param allowAllDay - true if "All Day" should be displayed when minutes are equal to 1440 (24hrs)
     * @param displayUnit - true if units should be displayed for day-based durations, e.g. ("someNumber days")
     * @return the duration as display text
     */
    public static String getDurationDisplayString(int minutes, boolean isMinMinutesIncrementForDays, boolean allowAllDay, boolean displayUnit)
    {
        StringBuilder builder = new StringBuilder();

        // Minutes are floor-divided into whole days, so 2000 minutes gives "1 day". 800 days gives
        // "2 years 70 days"; 62 days gives "2 months".
        if (isMinMinutesIncrementForDays)
        {
            int days = (minutes / 60 / 24);
            if (days >= DAYS_IN_YEAR) { // more than a year, show in years
                int years = days / DAYS_IN_YEAR;
                builder.append(years);
                if (displayUnit) {
                    builder.append(years > 1 ? " years" : " year");
                }
                // show remaining days (if any)
                int remainingDays = days % DAYS_IN_YEAR;
                if (remainingDays != 0) {
                    builder.append(" ");
                    builder.append(remainingDays);
                    if (displayUnit) {
                        builder.append(remainingDays > 1 ? " days" : " day");
                    }
                }

            } else if (DAYS_IN_MONTHS.containsKey(days)) { // one of the 12 months
                int month = DAYS_IN_MONTHS.get(days);
                builder.append(month);
                if (displayUnit) {
                    builder.append(month > 1 ? " months" : " month");
                }
            } else { // another number of days
                builder.append(days);
                if (displayUnit) {
                    builder.append(days > 1 ? " days" : " day");
                }
            }
        }
        // going thru hours/minutes
        else
        {
            // Example: 65 gives "1:05 hours", 90 gives "1:30 hours" (only exactly 60 is singular),
            // and 45 gives "45 minutes".
            if (allowAllDay && minutes == (60*24))
            {
                builder.append("All Day");
            }
            else
            {
                int hours = minutes / 60;
                if (hours != 0)
                {
                    builder.append(hours);
                    int remainingMinutes = minutes % 60;
                    if (remainingMinutes != 0){
                        builder.append(remainingMinutes < 10 ? ":0": ":");
                        builder.append(remainingMinutes);
                    }
                    builder.append(minutes == 60 ? " hour" : " hours");
                }
                else{
                    builder.append(minutes);
                    builder.append(" minutes");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Compares two dates, first by day and then by time of day.
     * @param lhs
     * @param rhs
     * @return an int less than 0, equal to 0, or greater than 0 depending on the date comparison
     */
    public static int compareTimes(Date lhs, Date rhs)
    {
        // Days are counted since the epoch in UTC. Within the same day, the millisecond difference
        // fits in an int because each part is below 86,400,000.
        int days1 = (int)(lhs.getTime() / DateUtils.DAY_IN_MILLIS);
        int days2 = (int)(rhs.getTime() / DateUtils.DAY_IN_MILLIS);
        if(days1 != days2)
        {
            return days1 - days2;
        }

        return (int)(lhs.getTime() % DateUtils.DAY_IN_MILLIS) - (int)(rhs.getTime() % DateUtils.DAY_IN_MILLIS);
    }


    /**
     * Pairs an approximate day length with singular and plural labels; MONTHLY counts 30 days,
     * unlike the 31-day months in DAYS_IN_MONTHS.
     */
    public enum ChooserTimeUnit
    {
        DAILY(1, "day", "days"), WEEKLY(7, "week", "weeks"), MONTHLY(30, "month", "months");

        private int numberOfDays;
        private String displayNameSingular;
        private String displayNamePlural;

        ChooserTimeUnit(int numberOfDays, String singular, String plural)
        {
            this.numberOfDays = numberOfDays;
            displayNameSingular = singular;
            displayNamePlural = plural;
        }

        public int getNumberOfDays()
        {
            return numberOfDays;
        }

        public String getDisplayNameSingular()
        {
            return displayNameSingular;
        }

        public String getDisplayNamePlural()
        {
            return displayNamePlural;
        }
    }
}
