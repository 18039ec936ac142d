/*
 * Chart axis labels that use the same relative rules as NumerousDateFormatter. The current date
 * shows as "Today", and dates within WEEK_INTERVAL seconds either way show as day and month name,
 * such as "3 Mar". Other dates in this year show as month/day with a two-digit day, and all
 * remaining dates show as month/day/two-digit year.
 */
package com.tordalor.charts;

import com.shinobicontrols.charts.DateTimeAxis;
import com.tordalor.Constants;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NumerousDateTimeAxis extends DateTimeAxis {

    @Override
    public String getFormattedString (Date date){

        String output;

        DateTime dateTime = new DateTime(date);
        DateTime nowDateTime = DateTime.now();

        // The formatters are built again on every call.
        DateTimeFormatter weekdayFormatter = DateTimeFormat.forPattern("E");
        DateTimeFormatter monthDayFormatter = DateTimeFormat.forPattern("M/dd");
        DateTimeFormatter dayMonthNameFormatter = DateTimeFormat.forPattern("d MMM");
        DateTimeFormatter yearMonthDayFormatter = DateTimeFormat.forPattern("M/dd/YY");

        // The absolute value makes dates after now count toward the week window too.
        int secondsBetween = Math.abs(Seconds.secondsBetween(dateTime, nowDateTime).getSeconds());

        if (dateTime.toLocalDate().isEqual(nowDateTime.toLocalDate())) {
            output = "Today";
        } else if (secondsBetween <= Constants.WEEK_INTERVAL) { // The event is within 7 days (inclusive).
            output = dateTime.toString(dayMonthNameFormatter);
        } else if (dateTime.getYear() == nowDateTime.getYear()) {
            output = dateTime.toString(monthDayFormatter);
        } else {
            output = dateTime.toString(yearMonthDayFormatter);
        }

        return output;
    }
}
