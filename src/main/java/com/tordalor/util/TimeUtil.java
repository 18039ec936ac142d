/*
 * Turns Joda date-times into display strings and ISO-8601 text, builds relative labels such as
 * "Yesterday, 2:30 PM", and computes end-of-day instants and second differences. The only state is
 * a set of static formatters, which Joda makes immutable, so all the static methods share them.
 * Methods that need the present read the system clock in the default zone, while the day, month
 * and year of a passed value come from that value's own zone.
 */
package com.tordalor.util;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public class TimeUtil {
    private static final DateTimeFormatter simpleTimeFormat = DateTimeFormat.forPattern("MMM d, h:mma");
    private static final DateTimeFormatter fullTimeFormat = DateTimeFormat.forPattern("MMM d, YYYY h:mma z");
    private static final DateTimeFormatter fullTimeAtFormat = new DateTimeFormatterBuilder().appendPattern("MMMM d, YYYY").appendLiteral(" at ").appendPattern("h:mma z").toFormatter();

    private static final DateTimeFormatter hourAndMinuteFormat = DateTimeFormat.forPattern("h:mm a");
    /**
     * Unpadded month, two-digit day and two-digit year; used as the date prefix for times two or
     * more whole days away.
     */
    private static final DateTimeFormatter monthDayYear = DateTimeFormat.forPattern("M/dd/YY");
    private static final DateTimeFormatter iso8601 = ISODateTimeFormat.dateTime();

    public static String toSimpleTime(DateTime date) {
        return date.toString(simpleTimeFormat);
    }

    public static String toFullTime(DateTime date) {
        return date.toString(fullTimeFormat);
    }

    public static String toFullTimeAt(DateTime date) {
        return date.toString(fullTimeAtFormat);
    }

    public static String toISO8601(DateTime date) {
        return date.toString(iso8601);
    }

    public static String toISO8601(LocalDate date) {
        return date.toString(ISODateTimeFormat.date());
    }

    public static String friendlyTimeAgo(DateTime dateTime) {
        StringBuilder builder = new StringBuilder();

        DateTime now = new DateTime();
        DateTime yesterday = now.minusDays(1);
        // Whole days between now and the value, made positive so future times count the same as
        // past ones.
        int ageInDays = Math.abs(Days.daysBetween(now, dateTime).getDays());

        int todayDay = now.getDayOfMonth();
        int dateDay = dateTime.getDayOfMonth();

        int todayMonth = now.getMonthOfYear();
        int dateMonth = dateTime.getMonthOfYear();

        int todayYear = now.getYear();
        int dateYear = dateTime.getYear();

        // Compares calendar fields rather than age, so any time earlier today yields only the
        // clock time, such as "9:05 AM".
        if (todayDay == dateDay && todayMonth == dateMonth && todayYear == dateYear) {
            // Today: no date needed
        } else if (yesterday.getDayOfMonth() == dateDay && yesterday.getMonthOfYear() == dateMonth && yesterday.getYear() == dateYear) {
            builder.append("Yesterday").append(", ");
            // No date needed
        } else if (ageInDays >= 2) {
            // Reached only at two or more whole days away; a time that is neither today nor
            // yesterday but under two days off, such as tomorrow morning, gets no prefix.
            builder.append(dateTime.toString(monthDayYear)).append(", ");
        }

        builder.append(dateTime.toString(hourAndMinuteFormat));

        return builder.toString();
    }

    public static DateTime almostMidnightDate() {
        MutableDateTime result = DateTime.now().toMutableDateTime();
        // Milliseconds are left as they were, so the result is 23:59:59 plus the current
        // millisecond.
        result.setHourOfDay(23);
        result.setMinuteOfHour(59);
        result.setSecondOfMinute(59);
        return result.toDateTime();
    }

    public static DateTime priorMidnightForDate(DateTime date) {
        return date.withTimeAtStartOfDay().toDateTime();
    }

    public static DateTime almostMidnightForDate(DateTime date) {
        MutableDateTime result = date.toMutableDateTime();
        result.setHourOfDay(23);
        result.setMinuteOfHour(59);
        result.setSecondOfMinute(59);
        return result.toDateTime();
    }

    /**
     * Returns the number of seconds in between the two DateTimes.
     */
    public static long secondsBetween(DateTime date1, DateTime date2) {
        Duration dur = new Duration(date1, date2);
        // Integer division truncates toward zero: 1,999 ms gives 1 and -1,500 ms gives -1; the
        // result is negative when date2 precedes date1.
        return dur.getMillis() / 1000;
    }
}
