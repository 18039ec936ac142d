/*
 * Pairs a start DateTime with an integer length. toString formats start through TimeUtil.toISO8601
 * and appends the length, producing text that begins with a space, like " start=…, length=3".
 */
package com.tordalor.types;

import com.tordalor.util.TimeUtil;

import org.joda.time.DateTime;

public class TimeRange {

    public DateTime start;
    public int length;

    public TimeRange(DateTime start, int length) {
        this.start = start;
        this.length = length;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(" start=").append(TimeUtil.toISO8601(start));
        buf.append(", length=").append(length);
        return buf.toString();
    }
}
