/*
 * Represents a metric reading as a BigDecimal tagged with a ValueType, together with static
 * helpers that map server type names to the enum, parse typed text and format values for display.
 * formattedStringForValue dispatches on the type, passing DURATION to timeDurationString and DATE
 * to timerStringForDate, which falls back to timeCodeString for short intervals.
 * timeUntilNextStringChangeForDate tells a caller how many seconds to wait before a timer string
 * can change. The parcel stores the enum name and then the plain number string, and the Parcel
 * constructor reads them back in that order, while timerFormat is not parcelled.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordalor.Constants;
import com.tordalor.util.NumberFormatUtil;
import com.tordalor.util.TextUtil;
import com.tordalor.util.TimeUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class MetricValue implements Parcelable {

    private static final String TAG = "MetricValue";

    /**
     * toString returns the numeric code, not the name, so parcelling relies on name() rather than
     * toString.
     */
    public enum ValueType {
        UNSPECIFIED(-1),
        PERCENTAGE(1),
        CURRENCY(2),
        REAL(3),
        DURATION(4),
        DATE(5);

        private int value;

        private ValueType(int key) {
            value = key;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public BigDecimal number;
    public ValueType valueType;
    public TimerFormat timerFormat;

    /**
     * valueOf throws if the stored name matches no constant, and number stays null when the string
     * read is null.
     */
    public MetricValue(Parcel in) {
        valueType = ValueType.valueOf(in.readString());
        String valueString = in.readString();
        if (valueString != null) {
            number = new BigDecimal(valueString);
        }
    }

    public MetricValue(String valueType, BigDecimal value) {
        this(valueTypeForString(valueType), value);
    }

    /**
     * Leaves valueType null, so the value formats through the default decimal branch.
     */
    public MetricValue(String value) {
        this.number = new BigDecimal(value);
    }

    public MetricValue(ValueType valueType, String value) {
        this.valueType = valueType;
        this.number = new BigDecimal(value);
    }

    public MetricValue(ValueType valueType, BigDecimal value) {
        this.valueType = valueType;
        this.number = value;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" valueType=").append(valueType);
        builder.append(", number=").append(number);
        return builder.toString();
    }

    /**
     * intValue drops the fraction, so 1.9 also counts as singular.
     */
    public boolean isSingular() {
        return number.intValue() == 1;
    }

    /**
     * BigDecimal.equals also compares scale, so 1.0 and 1.00 are not equal here.
     */
    public boolean isEqual(MetricValue metricValue) {
        return this.valueType == metricValue.valueType && this.number.equals(metricValue.number);
    }

    /**
     * Removes only one trailing lowercase "s", so "hours" becomes "hour" and "Hours" is unchanged.
     */
    static public String singularUnitsForPlural(String pluralUnits) {
        return pluralUnits.endsWith("s") ? pluralUnits.substring(0, pluralUnits.length() - 1) : pluralUnits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(valueType.name());
        parcel.writeString(number.toPlainString());
    }

    /**
     * The match is exact and case-sensitive; "timer" maps to DATE and any unknown name maps to
     * UNSPECIFIED.
     */
    static public ValueType valueTypeForString(String string) {
        return string.equals("number") ? ValueType.REAL :
                string.equals("percent") ? ValueType.PERCENTAGE :
                string.equals("currency") ? ValueType.CURRENCY :
                string.equals("duration") ? ValueType.DURATION :
                string.equals("timer") ? ValueType.DATE : ValueType.UNSPECIFIED;
    }

    /**
     * The inverse of valueTypeForString, except that "unspecified" maps back to UNSPECIFIED only
     * through that method's fallback.
     */
    static public String stringForValueType(ValueType valueType) {
        switch (valueType) {
            case UNSPECIFIED:
                return "unspecified";
            case REAL:
                return "number";
            case PERCENTAGE:
                return "percent";
            case CURRENCY:
                return "currency";
            case DURATION:
                return "duration";
            case DATE:
                return "timer";
        }

        return null;
    }

    static public double numberFromString(String value, ValueType valueType) {

        // Every type parses the cleaned string, which keeps a minus sign. For example, "1,234"
        // becomes 1234.0 and "$5" becomes 5.0.
        String cleanedString = TextUtil.removeCharacters(value, "!@#$%^&*()_=+,/?'\\\"\\\\|");

        if (valueType == ValueType.REAL) {
            return Double.valueOf(cleanedString).doubleValue();

        } else if (valueType == ValueType.PERCENTAGE) {
            // Scales the cleaned string, so "25%" gives 0.25.
            return Double.valueOf(Float.valueOf(cleanedString).floatValue() / 100f).doubleValue();

        } else {
            // Every other type goes through the same plain parse, so any leftover non-numeric
            // character throws NumberFormatException.
            return Double.valueOf(cleanedString).doubleValue();
        }
    }

    /**
     * Reads two optional keys; decimalPrecision must be an integer string, or Integer.valueOf
     * throws.
     */
    static public String formattedStringForValue(BigDecimal value, ValueType valueType, Map<String, String> formattingOptions) {

        String customCurrencySymbol = null, decimalPrecision = null;
        if (formattingOptions != null) {
            customCurrencySymbol = formattingOptions.get("customCurrencySymbol");
            decimalPrecision = formattingOptions.get("decimalPrecision");

        }

        String formattedString;
        if (valueType == ValueType.REAL) {
            NumberFormat formatter;
            if (decimalPrecision != null) {
                formatter = NumberFormatUtil.decimalNumberFormatterWithFractionDigits(Integer.valueOf(decimalPrecision));
            } else {
                formatter = NumberFormatUtil.decimalNumberFormatter();
            }
            formattedString = formatter.format(value);

        } else if (valueType == ValueType.PERCENTAGE) {
            formattedString = NumberFormatUtil.percentNumberFormatter().format(value);

        } else if (valueType == ValueType.CURRENCY) {

            if (decimalPrecision != null) {
                NumberFormatUtil.currencyFormatter().setMinimumFractionDigits(Integer.valueOf(decimalPrecision));
                formattedString = NumberFormatUtil.currencyFormatter().format(value);

            } else {
                // Without a decimalPrecision option, currency shows at least two fraction digits.
                NumberFormatUtil.currencyFormatter().setMinimumFractionDigits(2);
                formattedString = NumberFormatUtil.currencyFormatter().format(value);
            }

            if (customCurrencySymbol != null) {
                // Currency.getInstance throws when the default locale has no supported country.
                Currency currency = Currency.getInstance(Locale.getDefault());
                String originalCurrencySymbol = currency.getSymbol();
                // Swaps the symbol of the default locale's currency for the custom one as a
                // prefix; for example, "$5.00" with "€" becomes "€5.00" when the locale symbol is
                // "$".
                formattedString = formattedString.replace(originalCurrencySymbol, "");
                formattedString = String.format("%s%s", customCurrencySymbol, formattedString);
            }

        } else if (valueType == ValueType.DURATION) {
            formattedString = timeDurationString(value);
        } else if (valueType == ValueType.DATE) {
            // Treats the value as seconds since the epoch and scales it to milliseconds, and
            // longValue drops any fraction; the timer is always SHORT.
            DateTime referenceDate = new DateTime(value.longValue() * 1000);
            formattedString = timerStringForDate(referenceDate, TimerFormat.SHORT);

        } else {
            // UNSPECIFIED and a null valueType both end here.
            formattedString = NumberFormatUtil.decimalNumberFormatter().format(value);
        }

        return formattedString;
    }

    public enum TimerFormat {
        SHORT,
        LONG,
        TIME_CODE
    }

    static public String timerStringForDate(DateTime referenceDate, TimerFormat timerFormat) {

        DateTime nowDate = DateTime.now();
        // Taking the absolute value makes past and future dates produce the same string.
        long interval = Math.abs(TimeUtil.secondsBetween(nowDate, referenceDate));

        // A "rough" interval only uses midnight to midnight boundaries and is almost never equal
        // to interval % 86400. Both may seem wrong, but have specific use cases.
        DateTime midnightReferenceDate = referenceDate.withTimeAtStartOfDay().toDateTime();
        DateTime midnightNowDate = DateTime.now().withTimeAtStartOfDay();

        long roughInterval = Math.abs(TimeUtil.secondsBetween(midnightNowDate.toDateTime(),
                                                              midnightReferenceDate.toDateTime()));
        // roughDays counts midnight boundaries crossed; for example, 23:00 yesterday to 01:00
        // today is two hours elapsed but one rough day.
        int roughDays = (int) Math.round(roughInterval / Constants.DAY_INTERVAL);
        int days = (int)(interval/Constants.DAY_INTERVAL);

        // With the 86400-second day the existing comment names, an interval of 93784 splits into 1
        // day, 2 hours, 3 minutes and 4 seconds.
        int hours = (int) (interval % Constants.DAY_INTERVAL / Constants.HOUR_INTERVAL);
        int minutes = (int) (interval % Constants.HOUR_INTERVAL / 60.0);
        long seconds = interval % 60;

        String timeStamp;
        if (timerFormat == TimerFormat.TIME_CODE) {
            timeStamp = timeCodeString(days, hours, minutes, seconds);

        } else if (days == 1 && hours > 0) {
            // Reached only for one full day plus at least one hour; SHORT writes "1 day 2ʰ" with a
            // superscript h, and LONG writes "1 day 2 hours".
            String hoursStringFormat = hours == 1 ? "hour" : "hours";
            String hoursString = NumberFormatUtil.decimalNumberFormatter().format(hours);


            if (timerFormat == TimerFormat.SHORT) {
                timeStamp = String.format("1 day %s\u02B0", hoursString);
            } else {
                timeStamp = String.format("1 day %s %s", hoursString, hoursStringFormat);
            }

        } else if ((roughDays) > 1) {
            // Only roughDays above one reach here, so 3 gives "3 days".
            String dayFormat = roughDays == 1 ? "day" : "days";
            String dayString = NumberFormatUtil.decimalNumberFormatter().format(roughDays);


            timeStamp = String.format("%s %s", dayString, dayFormat);
        } else {
            // Covers everything left, such as under a day, or exactly one day with zero hours but
            // still within one calendar boundary.
            timeStamp = timeCodeString(days, hours, minutes, seconds);    // 11:09
        }

        return timeStamp;
    }

    /**
     * Pads each part to two characters when the formatter gives one, and shows days only when they
     * are positive; (0,1,2,3) gives "01:02:03" and (2,1,2,3) gives "02:01:02:03".
     */
    static public String timeCodeString(int days, int hours, int minutes, long seconds) {
        String daysString = NumberFormatUtil.decimalNumberFormatter().format(days);
        if (daysString.length() == 1) daysString = String.format("0%s", daysString);

        String hoursString = NumberFormatUtil.decimalNumberFormatter().format(hours);
        if (hoursString.length() == 1) hoursString = String.format("0%s", hoursString);

        String minutesString = NumberFormatUtil.decimalNumberFormatter().format(minutes);
        if (minutesString.length() == 1) minutesString = String.format("0%s", minutesString);

        String secondsString = NumberFormatUtil.decimalNumberFormatter().format(seconds);
        if (secondsString.length() == 1) secondsString = String.format("0%s", secondsString);

        return days > 0 ? String.format("%s:%s:%s:%s", daysString, hoursString, minutesString, secondsString) :
                String.format("%s:%s:%s", hoursString, minutesString, secondsString);
    }

    /**
     * For example, 3725.5 gives 1 hour, 2 minutes and 5 seconds, written "01:02:05", and then the
     * fraction ".500" makes "01:02:05.500".
     */
    static public String timeDurationString(BigDecimal elapsedTime) {

        if (elapsedTime.signum() == 0) return "00:00";

        // The fraction is taken from the double form before val truncates the number to whole
        // seconds.
        float secondsRemainder = (float)(elapsedTime.doubleValue() - Math.floor(elapsedTime.doubleValue()));

        int val = elapsedTime.intValue();
        int days = 0;
        int minutesPerHour = 60;
        int secondsPerMinute = 60;
        int secondsPerDay = 24 * secondsPerMinute * minutesPerHour;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        StringBuilder builder = new StringBuilder();

        // Get the elements that will form the time string.
        if (val >= secondsPerDay) {
            days        = val / secondsPerDay;
            val %= secondsPerDay;
        }

        if (val >= secondsPerMinute * minutesPerHour) {
            hours       = val /  (secondsPerMinute * minutesPerHour);
            val %=        (secondsPerMinute * minutesPerHour);
        }

        if (val >= secondsPerMinute) {
            minutes     = val / secondsPerMinute;
            seconds     = val % secondsPerMinute;
        } else {
            seconds = val;
        }

        // Compose the time string:
        if (days > 0) builder.append(String.format("%02d:", days));
        // Once a larger unit has been written, a zero hour or minute still writes "00:" so the
        // positions stay fixed.
        if (hours > 0) builder.append(String.format("%02d:", hours));
        else if (builder.length() > 0) builder.append("00:");

        if (minutes > 0) builder.append(String.format("%02d:", minutes));
        else if (builder.length() > 0) builder.append("00:");

        // When no larger unit was written, the seconds get a leading colon, so 42 seconds reads
        // ":42".
        if (builder.length() > 0) builder.append(String.format("%02d", seconds));
        else builder.append(String.format(":%02d", seconds));

        // Show fractions of a second only.
        if (secondsRemainder > 0.000001) {
            String fractionsOfOneSecond = String.format("%.3f", secondsRemainder);
            // Drops the leading "0" of "0.500" and keeps ".500".
            fractionsOfOneSecond = fractionsOfOneSecond.substring(1, fractionsOfOneSecond.length());

            builder.append(fractionsOfOneSecond);
        }

        return builder.toString();
    }

    /**
     * Stays at one second while the interval is under a day; beyond that it takes the smaller of
     * the interval's remainder past whole days and the gap to TimeUtil.almostMidnightDate() plus
     * one second.
     */
    static public double timeUntilNextStringChangeForDate(DateTime referenceDate) {
        double intervalUntilNextStringChange = 1.0;
        DateTime nowDate = DateTime.now();

        int interval = Math.abs(Seconds.secondsBetween(nowDate, referenceDate).getSeconds());
        int days = (int)(interval/Constants.DAY_INTERVAL);

        if (days > 0) {
            // DAYS view - day, hour and minutes change.
            DateTime almostMidnight = TimeUtil.almostMidnightDate();

            double interval2 = TimeUtil.secondsBetween(almostMidnight, nowDate) + 1.0;
            double secondsSinceMidnight = interval % Constants.DAY_INTERVAL;
            intervalUntilNextStringChange = Math.min(secondsSinceMidnight, interval2);
        }

        return intervalUntilNextStringChange;
    }

    /**
     * Rebuilds through the Parcel constructor, so valueType and number are restored and
     * timerFormat is not.
     */
    public static final Creator<MetricValue> CREATOR = new Creator<MetricValue>() {
        @Override
        public MetricValue createFromParcel(Parcel in) {
            return new MetricValue(in);
        }

        @Override
        public MetricValue[] newArray(int size) {
            return new MetricValue[size];
        }
    };
}
