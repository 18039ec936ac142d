/*
 * Bundles a threshold type, a cleared flag and optional settings and metric so they can be passed
 * through Android Parcels. The Parcel constructor and writeToParcel must read and write the same
 * four values in the same order. CREATOR lets the framework rebuild single entries and arrays from
 * a Parcel.
 */
package com.tordalor.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordalor.api.models.Metric;
import com.tordalor.api.models.NotificationSettings;

public class NotificationThresholdEntry implements Parcelable {

    public String thresholdType;
    public boolean cleared = false;
    public NotificationSettings settings;
    public Metric metric;

    public NotificationThresholdEntry() {
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("<NotificationThresholdEntry>: ");
        buf.append("thresholdType=");
        buf.append(thresholdType);
        buf.append(", cleared=");
        buf.append(cleared);
        // Only the presence of settings is shown, not their contents.
        if (null != settings) {
            buf.append(", has-settings=true");
        }
        if (null != metric) {
            buf.append(", metric.label=");
            buf.append(metric.label);
        }
        return buf.toString();
    }

    public NotificationThresholdEntry(Parcel source) {
        // Reads in the order writeToParcel writes: string, int, settings, metric. Changing one
        // side alone shifts every value that follows.
        thresholdType = source.readString();
        // Written as 1 or 0; any other int reads back as false.
        cleared = source.readInt() == 1;
        // Each nested Parcelable needs its own class loader to be found, and a null written by
        // writeParcelable comes back as null.
        settings = source.readParcelable(NotificationSettings.class.getClassLoader());
        metric = source.readParcelable(Metric.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotificationThresholdEntry> CREATOR = new Creator<NotificationThresholdEntry>() {
        @Override
        public NotificationThresholdEntry createFromParcel(Parcel source) {
            return new NotificationThresholdEntry(source);
        }

        @Override
        public NotificationThresholdEntry[] newArray(int size) {
            return new NotificationThresholdEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thresholdType);
        dest.writeInt(cleared ? 1 : 0);
        dest.writeParcelable(settings, flags);
        dest.writeParcelable(metric, flags);
    }
}
