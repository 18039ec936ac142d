/*
 * Carries a user account as sent by the server, with identity, linked account ids and settings
 * such as notifications, measurement system and sort order. toString prints most fields in one
 * line, name picks a display name, and the Parcel pair copies a subset of fields. Only the fields
 * writeToParcel writes survive parceling: measurementSystem, sortOrder, linkedSocialAccounts,
 * pushToken and needsToRegisterPushToken come back null or false in the rebuilt copy.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordalor.util.CollectionsUtil;
import com.tordalor.util.TextUtil;

import java.util.ArrayList;

public class ServerUser implements Parcelable {
    public String id;
    public String userName;
    public String fullName;
    public String photoURL;
    public String email;
    public boolean emailVerified;

    public String apiKey;
    public String fbId;
    public String twId;
    public String gId;

    public String twScreenName;

    public String location;

    public boolean notificationsEnabled;
    public String measurementSystem;
    public String sortOrder;

    public ArrayList<String> linkedSocialAccounts;

    public String pushToken;
    public boolean needsToRegisterPushToken;
    
    public ServerUser() {
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("<ServerUser>: ");
        buf.append("id=").append(id);
        buf.append(", userName=").append(userName);
        buf.append(", email=").append(email);
        buf.append(", emailVerified=").append(emailVerified);
        buf.append(", fullName=").append(fullName);
        buf.append(", photoURL=").append(photoURL);

        buf.append(", apiKey=").append(apiKey);
        buf.append(", fbId=").append(fbId);
        buf.append(", twId=").append(twId);
        buf.append(", gId=").append(gId);

        buf.append(", location=").append(location);

        buf.append(", notificationsEnabled=").append(notificationsEnabled);
        // The list is printed only when present, so a null list leaves this segment out entirely
        // instead of printing null.
        if (linkedSocialAccounts != null) {
            buf.append(", linkedSocialAccounts=[")
                    .append(CollectionsUtil.join(linkedSocialAccounts, ", "))
                    .append("]");
        }

        buf.append(", pushToken=").append(pushToken);
        buf.append(", needsToRegisterPushToken=").append(needsToRegisterPushToken);
        return buf.toString();
    }

    /**
     * Falls back from fullName to userName to the literal "unknown", skipping any value
     * TextUtil.isBlank reports as blank.
     */
    public String name() {
        if (!TextUtil.isBlank(fullName)) return fullName;
        if (!TextUtil.isBlank(userName)) return userName;
        return "unknown";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes strings and int-encoded booleans in a fixed order that the Parcel constructor reads
     * back identically; email and emailVerified come last even though they are declared early, so
     * a new field must go at the same position in both methods.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(userName);
        out.writeString(fullName);
        out.writeString(photoURL);

        out.writeString(apiKey);
        out.writeString(fbId);
        out.writeString(twId);
        out.writeString(gId);
        out.writeString(location);

        out.writeInt(notificationsEnabled ? 1 : 0);
        out.writeString(twScreenName);

        out.writeString(email);
        out.writeInt(emailVerified ? 1 : 0);
    }

    public static final Parcelable.Creator<ServerUser> CREATOR
            = new Parcelable.Creator<ServerUser>() {
        public ServerUser createFromParcel(Parcel in) {
            return new ServerUser(in);
        }

        public ServerUser[] newArray(int size) {
            return new ServerUser[size];
        }
    };

    public ServerUser(Parcel in) {
        id = in.readString();
        userName = in.readString();
        fullName = in.readString();
        photoURL = in.readString();

        apiKey = in.readString();
        fbId = in.readString();
        twId = in.readString();
        gId = in.readString();
        location = in.readString();

        // Reads a boolean back as true only when the stored int is exactly 1, matching the 1/0
        // written.
        notificationsEnabled = in.readInt() == 1;
        twScreenName = in.readString();

        email = in.readString();
        emailVerified = in.readInt() == 1;
    }
}
