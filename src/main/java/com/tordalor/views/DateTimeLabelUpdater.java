/*
 * Picks "since" or "until" for a fixed reference date; because seconds are truncated, a date half
 * a second past gives 0 and still reads "until".
 */
package com.tordalor.views;

import com.tordalor.util.TimeUtil;

import org.joda.time.DateTime;

public class DateTimeLabelUpdater {
    private DateTime date;

    public DateTimeLabelUpdater(DateTime referenceDate) {
        date = referenceDate;
    }

    public String sinceOrUntil() {
        return TimeUtil.secondsBetween(DateTime.now(), date) < 0 ? "since" : "until";
    }
}
