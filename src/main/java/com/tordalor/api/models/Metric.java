/*
 * Models a metric returned by the API, carrying its value, display and ownership properties and
 * passing them between Android components as a Parcelable. The numeric value is kept as a
 * BigDecimal, while a MetricValue built lazily by init from kind and value supplies the value
 * type, singular or plural handling and formatting. The formatting and unit methods read
 * metricValue directly, so init must run before them. The Parcel constructor and writeToParcel
 * share a strict field order, writing the nested user, notification settings, photo treatment and
 * channel as parcelables. A set of predicates classifies the metric by source, owner and
 * visibility.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.tordalor.util.AppearanceUtil;
import com.tordalor.util.CapabilityUtil;
import com.tordalor.util.NumberFormatUtil;
import com.tordalor.util.TextUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class Metric implements Parcelable {
	
	private static final String TAG = "Metric";

	public String id;
	public String ownerId;
	public boolean isOwnedByChannel;
	public DateTime updated;
	public String label;
	public String description;
	public String photoId;
	public String photoURL;
    public String moreURL;
    public HashMap<String, String> links;
	public String kind;
	public String sourceClass;
	public String sourceKey;
	public BigDecimal value;
	public String units;
	public String unit;
    public NotificationSettings notificationSettings;

    public int precision;
    public String currencySymbol;

    /**
     * Not parcelled, so it reads back false after a round trip.
     */
    public boolean isSourcedFromThisDevice = false;

	public ServerUser owner;
	/**
	 * Mapped from the JSON key private; separate from isPrivate(), which reads visibility instead.
	 */
	@SerializedName("private")
    public boolean isPrivate;
	public boolean writeable;
	public int subscriberCount;

    public String visibility;

    public String channelId;

    public Channel channel;

	public String errorState;

    public PhotoTreatment photoTreatment;

	/**
	 * Built by init and not parcelled, so it is null after unparcelling until init runs.
	 */
	public MetricValue metricValue;
	public BigDecimal baseValue;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one method must
	 * be mirrored in the other.
	 */
	public Metric(Parcel in) {
		id = in.readString();
		ownerId = in.readString();
		isOwnedByChannel = in.readInt() == 1;
		// updated is stored as epoch milliseconds, with 0 meaning absent, so any value not above
		// zero reads back as null.
		long updatedMillis = 0;
		if ((updatedMillis = in.readLong()) > 0) {
			updated = new DateTime(updatedMillis);
		}
		label = in.readString();
		description = in.readString();
		photoURL = in.readString();
		photoId = in.readString();
		kind = in.readString();
		// The value arrives as its plain decimal string, and null marks no value.
		String valueString = in.readString();
		if (valueString != null) {
			value = new BigDecimal(valueString);
		}
		units = in.readString();
		unit = in.readString();
		owner = in.readParcelable(ServerUser.class.getClassLoader());
		isPrivate = in.readInt() == 1;
		writeable = in.readInt() == 1;
		subscriberCount = in.readInt();
		sourceClass = in.readString();
		sourceKey = in.readString();

        // Same count-then-pairs scheme as writeToParcel; a count of zero leaves links null.
        int linksMapSize = in.readInt();
        if (linksMapSize > 0) {
            links = new HashMap<String, String>();
            for (int i = 0; i < linksMapSize; i++) {
                String key = in.readString();
                String value = in.readString();
                links.put(key, value);
            }
        }
		moreURL = in.readString();
		currencySymbol = in.readString();
		precision = in.readInt();

        // Checked for blank because writeToParcel writes an empty string, not null, when baseValue
        // is absent.
        String baseValueString = in.readString();
        if (!TextUtil.isBlank(baseValueString)) {
            baseValue = new BigDecimal(baseValueString);
        }

        notificationSettings = in.readParcelable(NotificationSettings.class.getClassLoader());

		photoTreatment = in.readParcelable(PhotoTreatment.class.getClassLoader());

		channelId = in.readString();
		channel = in.readParcelable(Channel.class.getClassLoader());
        visibility = in.readString();

		errorState = in.readString();
	}

    public String toString() {
        StringBuilder buffer = new StringBuilder("<METRIC>: ");
        buffer.append("id=").append(id);
        buffer.append(", ownerId=").append(ownerId);
        buffer.append(", isOwnedByChannel=").append(isOwnedByChannel);
        buffer.append(", description=").append(label);
        buffer.append(", description=").append(description);
        buffer.append(", photoURL=").append(photoURL);
        buffer.append(", photoId=").append(photoId);
        buffer.append(", kind=").append(kind);
        buffer.append(", value=").append(value);
        buffer.append(", units=").append(units);
        buffer.append(", unit=").append(unit);
        if (owner != null) {
            buffer.append(", owner=").append(owner.toString());
        }
        buffer.append(", isPrivate=").append(isPrivate);
        buffer.append(", writeable=").append(writeable);
        buffer.append(", subscriberCount=").append(subscriberCount);
        buffer.append(", sourceClass=").append(sourceClass);
        buffer.append(", sourceKey=").append(sourceKey);
        buffer.append(", moreURL=").append(moreURL);
        buffer.append(", currencySymbol=").append(currencySymbol);
        buffer.append(", precision=").append(precision);
        buffer.append(", baseValue=").append(baseValue);

        if (notificationSettings != null) {
            buffer.append(" notificationSettings=<present>");
        } else {
            buffer.append(" notificationSettings=<not-present>");
        }

        if (photoTreatment != null) {
            buffer.append(", photoTreatment=").append(photoTreatment.toString());
        }

        buffer.append(", channelId=").append(channelId);
        buffer.append(", visibility=").append(visibility);
        buffer.append(", errorState=").append(errorState);
        return buffer.toString();
    }

    /**
     * Creates metricValue only once from the current kind and value; later changes to kind or
     * value do not reach an existing metricValue.
     */
    public void init() {
        if (metricValue == null) {
            metricValue = new MetricValue(this.kind, this.value);
        }
    }

    /**
     * Calls init itself, then treats value as seconds: a value of 1400000000 becomes a DateTime at
     * 1400000000000 milliseconds. Non-date metrics return null, and a date metric needs a non-null
     * value.
     */
    public DateTime valueDateTime() {
        this.init();
        return metricValue.valueType == MetricValue.ValueType.DATE ?
            new DateTime(value.longValue() * 1000) : null;
    }

    public boolean hasPhotoTreatment() {
        return AppearanceUtil.photoTreatmentDrawsBackground(photoTreatment);
    }
	
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(ownerId);
		out.writeInt(isOwnedByChannel ? 1 : 0);
		// Null is written as 0, matching the reader's check for a positive value.
		if (updated != null) {
			out.writeLong(updated.getMillis());
		} else {
			out.writeLong(0);
		}
		out.writeString(label);
		out.writeString(description);
		out.writeString(photoURL);
		out.writeString(photoId);
		out.writeString(kind);
		// toPlainString keeps the text free of exponent notation, so the reader's BigDecimal
		// constructor gets back the same numeric value.
		out.writeString(value != null ? value.toPlainString() : null);
		out.writeString(units);
		out.writeString(unit);
		out.writeParcelable(owner, flags);
		out.writeInt(isPrivate ? 1 : 0);
		out.writeInt(writeable ? 1 : 0);
		out.writeInt(subscriberCount);
		out.writeString(sourceClass);
		out.writeString(sourceKey);

        if (links != null) {
            int size = links.size();
            out.writeInt(size);

            if (size > 0) {
                for (Map.Entry<String, String> entry : links.entrySet()) {
                    out.writeString(entry.getKey());
                    out.writeString(entry.getValue());
                }
            }
        } else {
            out.writeInt(0);
        }

		out.writeString(moreURL);
		out.writeString(currencySymbol);
		out.writeInt(precision);

        // Here an empty string stands for null, unlike value, and the reader treats a blank string
        // as absent.
        if (baseValue != null) {
            out.writeString(baseValue.toPlainString());
        } else {
            out.writeString("");
        }

		out.writeParcelable(notificationSettings, flags);
		out.writeParcelable(photoTreatment, flags);

		out.writeString(channelId);
		out.writeParcelable(channel, flags);

        out.writeString(visibility);

		out.writeString(errorState);
	}
	
	public static final Creator<Metric> CREATOR = new Creator<Metric>() {
        public Metric createFromParcel(Parcel in) {
            return new Metric(in);
        }
 
        public Metric[] newArray(int size) {
            return new Metric[size];
        }
    };

	/**
	 * Only the exact string "error" counts; null or any other state gives false.
	 */
	public boolean isInErrorState() {
		return errorState != null && errorState.equals("error");
	}


	/* Encodes the numeric metric ID in lowercase base 36. */
	public String toBase36() {
		// Long.valueOf throws NumberFormatException when id is null or not a decimal number.
		return base36StringFromNumeric(Long.valueOf(id));
	}
	
	/**
	 * Divides by 36 repeatedly, taking each remainder as the next digit: 1295 gives remainder 35
	 * (z) and quotient 35, then remainder 35 again, producing "zz". The do-while makes an input of
	 * 0 yield "0". The input must be non-negative, since a negative remainder cannot index the
	 * alphabet.
	 */
	public String base36StringFromNumeric(long input) {
		String alphabet[] = {
			"0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "a", "b", "c", "d", "e", "f", "g", "h",
			"i", "j", "k", "l", "m", "n", "o", "p", "q",
			"r", "s", "t", "u", "v", "w", "x", "y", "z"
		};
		String output = "";
		long remainder = 0;
		long quotient  = input;
		do {
			remainder = quotient % 36;
			// Prepends each digit because the digits are produced least significant first.
			output = String.format("%s%s", alphabet[(int) remainder], output);
			quotient /= 36;
		} while (quotient > 0);
		
		return output;
	}

    /**
     * Uses the singular unit when the value is singular and the plural unit otherwise; if only a
     * plural exists for a singular value it derives the singular from it, so a blank unit with
     * units "steps" gives singularUnitsForPlural("steps"). Returns an empty string when no branch
     * matches, and needs metricValue already set by init.
     */
    public String unitStringForDisplay() {
		String string = "";

		if (isStepCounter() && isSourcedFromThisDevice && CapabilityUtil.deviceSupportsDistance()) {
		}

		if (!TextUtil.isBlank(unitStringSingular()) && metricValue.isSingular()) {
			string = unitStringSingular();
		} else if (!TextUtil.isBlank(unitStringPlural()) && !metricValue.isSingular()) {
			string = unitStringPlural();
		} else if (!TextUtil.isBlank(unitStringPlural()) && metricValue.isSingular()) {
			string = MetricValue.singularUnitsForPlural(unitStringPlural());
        }

        return string;
    }
    
    public String getShareText() {
    	String unitsString = unitStringForDisplay();
    	String id36 = toBase36();
    	String unitsAppendage = unitsString != null && unitsString.length() > 0 ? String.format(" %s", unitsString) : "";
		return "";
    }

    /**
     * unit holds the singular form and units the plural form.
     */
    public String unitStringSingular() {
        return unit;
    }

    public String unitStringPlural() {
        return units;
    }

	/**
	 * Starts from the options NumberFormatUtil derives for this metric, then applies the metric's
	 * own overrides.
	 */
	public String valueStringRepresentation() {
		return stringRepresentationWithFormattingOptions(NumberFormatUtil.valueFormattingOptionsForMetric(this));
	}

	public String stringRepresentationWithFormattingOptions(HashMap<String, String> partialOptions) {
        // Copies into a new map so the caller's map is never changed and a null argument is
        // allowed.
        HashMap<String, String> options = new HashMap<String, String>();
        if (partialOptions != null) {
            options.putAll(partialOptions);
        }

		// The metric's currency symbol and precision replace any option of the same name from the
		// caller; precision 2 adds decimalPrecision "2", while 0 adds nothing.
		if (!TextUtil.isBlank(currencySymbol)) {
			options.put("customCurrencySymbol", currencySymbol);
		}
		if (precision > 0) {
            Log.i("taco", String.format("Using precision: %d", precision));
			options.put("decimalPrecision", String.valueOf(precision));
		}

		// Needs metricValue set by init to supply the value type.
		return MetricValue.formattedStringForValue(value, metricValue.valueType, options);
	}

    /**
     * Both source fields must be non-null and match exactly.
     */
    public boolean isStepCounter() {
        return sourceClass != null
                && sourceKey != null
                && sourceClass.equals("nmrs-fitness")
                && sourceKey.equals("pedometer");
    }

    /**
     * Matches either the location source with key elevation or the elevation source class with any
     * key; sourceKey must still be non-null in the second case.
     */
    public boolean isElevation() {
        return sourceClass != null
                && sourceKey != null
                && (sourceClass.equals("nmrs-location")
                        && sourceKey.equals("elevation")
                    || sourceClass.equals("nmrs-elevation"));
    }

    /**
     * Same structure as isElevation, with distance in place of elevation.
     */
    public boolean isDistance() {
        return sourceClass != null
                && sourceKey != null
                && (sourceClass.equals("nmrs-location")
                        && sourceKey.equals("distance")
                    || sourceClass.equals("nmrs-distance"));
    }

    /**
     * Matches any source class that begins with the prefix, but still requires a non-null
     * sourceKey.
     */
    public boolean isHealthKit() {
        return sourceClass != null
                && sourceKey != null
                && sourceClass.startsWith("apple-health-kit");
    }

    /**
     * Uses the non-short-circuit |, so both comparisons always run and ownerId and id must both be
     * non-null.
     */
    public boolean isFinancial() {
        return ownerId.equals("6934587669132928985") | this.id.equals("7081126591154125596");
    }

    public boolean isUSStock() {
        return ownerId.equals("6934587669132928985");
    }

    /**
     * Reads metricValue without calling init, so it returns false until init has run.
     */
    public boolean isTimer() {
        return metricValue != null && metricValue.valueType == MetricValue.ValueType.DATE;
    }

    /**
     * Visibility is matched exactly; a null visibility makes this and the two checks below return
     * false.
     */
    public boolean isPublic() {
        return visibility != null && visibility.equals("public");
    }

    public boolean isPrivate() {
        return visibility != null && visibility.equals("private");
    }

    public boolean isUnlisted() {
        return visibility != null && visibility.equals("unlisted");
    }
}
