/*
 * Parcelable form state for building an item, so it can travel in Intents and saved state.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, since a
 * Parcel stores no field names.
 */
package com.tordalor.intent;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class BuilderData implements Parcelable {

    public String title;
    public long millis;
    public boolean isPublic;
    public String photoId;
    public String photoPath;
    public String description;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeLong(millis);
        // Booleans cross the parcel as 1 or 0; the reader maps only 1 back to true.
        out.writeInt(isPublic ? 1 : 0);
        out.writeString(photoId);
        out.writeString(photoPath);
        out.writeString(description);
    }

    public BuilderData() {

    }

    public BuilderData(Parcel in) {
        title = in.readString();
        millis = in.readLong();
        isPublic = in.readInt() == 1 ? true : false;
        photoId = in.readString();
        photoPath = in.readString();
        description = in.readString();
    }

    /**
     * millis is read as epoch milliseconds in the default time zone.
     */
    public DateTime toDateTime() {
        return new DateTime(millis);
    }

    public static final Parcelable.Creator<BuilderData> CREATOR = new Parcelable.Creator<BuilderData>() {
        public BuilderData createFromParcel(Parcel in) {
            return new BuilderData(in);
        }

        public BuilderData[] newArray(int size) {
            return new BuilderData[size];
        }
    };
}
