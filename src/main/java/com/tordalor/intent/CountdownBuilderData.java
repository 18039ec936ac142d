/*
 * Countdown variant of the builder form state, adding a page index and its own millis field. Its
 * parcel layout is title, millis, isPublic, photoId, photoPath, page, description. This differs
 * from BuilderData's layout, so the writer and the Parcel constructor here must change together.
 * CREATOR lets Android restore the subclass type rather than BuilderData.
 */
package com.tordalor.intent;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class CountdownBuilderData extends BuilderData implements Parcelable {

    public int page = 0;
    /**
     * This field hides BuilderData.millis, so code holding a BuilderData reference reads the
     * parent field, not this one.
     */
    public long millis;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeLong(millis);
        out.writeInt(isPublic ? 1 : 0);
        out.writeString(photoId);
        out.writeString(photoPath);
        out.writeInt(page);
        out.writeString(description);
    }

    public CountdownBuilderData() {

    }

    public CountdownBuilderData(Parcel in) {
        title = in.readString();
        millis = in.readLong();
        isPublic = in.readInt() == 1 ? true : false;
        photoId = in.readString();
        photoPath = in.readString();
        page = in.readInt();
        description = in.readString();
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(", title=").append(title);
        buf.append(", description=").append(description);
        buf.append(", millis=").append(millis);
        buf.append(", isPublic=").append(isPublic);
        buf.append(", photoId=").append(photoId);
        buf.append(", photoPath=").append(photoPath);
        buf.append(", page=").append(page);
        return buf.toString();
    }

    @Override
    public DateTime toDateTime() {
        return new DateTime(millis);
    }

    public static final Parcelable.Creator<CountdownBuilderData> CREATOR = new Parcelable.Creator<CountdownBuilderData>() {
        public CountdownBuilderData createFromParcel(Parcel in) {
            return new CountdownBuilderData(in);
        }

        public CountdownBuilderData[] newArray(int size) {
            return new CountdownBuilderData[size];
        }
    };
}
