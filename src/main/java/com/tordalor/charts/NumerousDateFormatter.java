/*
 * Formats chart dates as relative labels, and it is format-only. The format method picks the first
 * rule that matches: "Today" for the current local date, then the weekday name within
 * WEEK_INTERVAL seconds of now in either direction, then month/day within the current year, and
 * otherwise month/day/two-digit year.
 */
package com.tordalor.charts;

import com.tordalor.Constants;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NumerousDateFormatter extends DateFormat {

    private static final DateTimeFormatter WEEK_DAY_FORMATTER = DateTimeFormat.forPattern("E");
    private static final DateTimeFormatter MONTH_DAY_FORMATTER = DateTimeFormat.forPattern("M/d");
    private static final DateTimeFormatter YEAR_MONTH_DAY_FORMATTER = DateTimeFormat.forPattern("M/dd/YY");

    @Override
    public StringBuffer format(Date value, StringBuffer buffer, FieldPosition field)
    {
        StringBuffer buf = new StringBuffer();
        DateTime date = new DateTime(value);
        DateTime now = DateTime.now();
        // The absolute value makes future dates within the interval get weekday names as well.
        int secondsBetween = Math.abs(Seconds.secondsBetween(date, now).getSeconds());

        // This is checked first, so a date earlier today shows "Today" rather than a weekday.
        if (date.toLocalDate().isEqual(now.toLocalDate())) {
            buf.append("Today");
        } else if (secondsBetween <= Constants.WEEK_INTERVAL) {
            buf.append(date.toString(WEEK_DAY_FORMATTER));
        } else if (date.getYear() == now.getYear()) {
            buf.append(date.toString(MONTH_DAY_FORMATTER));
        } else {
            buf.append(date.toString(YEAR_MONTH_DAY_FORMATTER));
        }

        return buf;
    }

    @Override
    public Date parse(String string, ParsePosition position) {
        // Parsing always fails: the error index is set at the start position and null is returned.
        position.setErrorIndex(position.getIndex());
        return null;
    }

}
