/*
 * IFTTT variant of the builder form state, adding a page index, a value string and its own
 * description field that hides BuilderData's. Its parcel layout is title, description, value,
 * isPublic, photoId, photoPath, page, and the writer and reader must keep that order. millis is
 * not parceled, so a restored instance has millis 0.
 */
package com.tordalor.intent;

import android.os.Parcel;
import android.os.Parcelable;

public class IftttBuilderData extends BuilderData implements Parcelable {

    /**
     * New instances start on page 0.
     */
    public int    page = 0;
    /**
     * Both fields are parceled. Because description hides the parent field, a BuilderData
     * reference sees a different description from this one.
     */
    public String description, value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(value);
        out.writeInt(isPublic ? 1 : 0);
        out.writeString(photoId);
        out.writeString(photoPath);
        out.writeInt(page);
    }

    public IftttBuilderData() {

    }

    public IftttBuilderData(Parcel in) {
        title = in.readString();
        description = in.readString();
        value =  in.readString();
        isPublic = in.readInt() == 1 ? true : false;
        photoId = in.readString();
        photoPath = in.readString();
        page = in.readInt();
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(", title=").append(title);
        buf.append(", description=").append(description);
        buf.append(", value=").append(value);
        buf.append(", isPublic=").append(isPublic);
        buf.append(", photoId=").append(photoId);
        buf.append(", photoPath=").append(photoPath);
        buf.append(", page=").append(page);
        return buf.toString();
    }

    public static final Parcelable.Creator<IftttBuilderData> CREATOR = new Parcelable.Creator<IftttBuilderData>() {
        public IftttBuilderData createFromParcel(Parcel in) {
            return new IftttBuilderData(in);
        }

        public IftttBuilderData[] newArray(int size) {
            return new IftttBuilderData[size];
        }
    };
}
