/*
 * Links one user to one metric and holds that user's notification rules for it: on/off switches
 * per change type, plus three numeric thresholds, each paired with a Set flag so a threshold's
 * presence is tracked apart from its value. notificationSettings copies the twelve rule fields
 * into a separate NotificationSettings object, and mergeFrom copies the same twelve from another
 * subscription while keeping this one's ids, metric and user. The object moves through Parcel,
 * with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class UserSubscription implements Parcelable {
    public String userId;
    public String metricId;
    public Metric metric;
    public ServerUser user;

    public boolean notificationsEnabled;
    public boolean notifyOnAnyChange;

    /**
     * Each BigDecimal threshold travels with its Set flag through notificationSettings, mergeFrom
     * and both Parcel methods, so a threshold and its flag are always copied together.
     */
    public BigDecimal notifyWhenAbove;
    public boolean notifyWhenAboveSet;

    public BigDecimal notifyWhenBelow;
    public boolean notifyWhenBelowSet;

    public BigDecimal notifyOnPercentChange;
    public boolean notifyOnPercentChangeSet;

    public boolean notifyOnComment;
    public boolean notifyOnLike;
    public boolean notifyOnError;
    public boolean notifyOnFollow;

    /**
     * Returns the fixed value 2 for every subscription.
     */
    public int cellType() { return 2; }

    /**
     * Builds a new object on each call; thresholds are shared by reference, but BigDecimal cannot
     * be changed in place, and later field changes on this subscription do not reach the returned
     * settings.
     */
    public NotificationSettings notificationSettings() {
        NotificationSettings ns = new NotificationSettings();
        ns.notificationsEnabled = this.notificationsEnabled;
        ns.notifyOnAnyChange = this.notifyOnAnyChange;

        ns.notifyWhenAbove = this.notifyWhenAbove;
        ns.notifyWhenAboveSet = this.notifyWhenAboveSet;

        ns.notifyWhenBelow = this.notifyWhenBelow;
        ns.notifyWhenBelowSet = this.notifyWhenBelowSet;

        ns.notifyOnPercentChange = this.notifyOnPercentChange;
        ns.notifyOnPercentChangeSet = this.notifyOnPercentChangeSet;

        ns.notifyOnComment = this.notifyOnComment;
        ns.notifyOnLike = this.notifyOnLike;
        ns.notifyOnError = this.notifyOnError;
        ns.notifyOnFollow = this.notifyOnFollow;
        return ns;
    }

    public UserSubscription() {
    }

    @Override
    public String toString() {
        // Each field ends with a newline and the next begins with ", ", so every line after the
        // first starts with a comma; user is not printed.
        StringBuilder buffer = new StringBuilder();
        buffer.append("<UserSubscription>: ");
        buffer.append("userId=").append(userId).append("\n");
        buffer.append(", metricId=").append(metricId).append("\n");
        buffer.append(", metric=").append(metric).append("\n");
        buffer.append(", notificationsEnabled=").append(notificationsEnabled).append("\n");
        buffer.append(", notifyOnAnyChange=").append(notifyOnAnyChange).append("\n");
        buffer.append(", notifyWhenAbove=").append(notifyWhenAbove).append("\n");
        buffer.append(", notifyWhenAboveSet=").append(notifyWhenAboveSet).append("\n");
        buffer.append(", notifyWhenBelow=").append(notifyWhenBelow).append("\n");
        buffer.append(", notifyWhenBelowSet=").append(notifyWhenBelowSet).append("\n");
        buffer.append(", notifyOnPercentChange=").append(notifyOnPercentChange).append("\n");
        buffer.append(", notifyOnPercentChangeSet=").append(notifyOnPercentChangeSet).append("\n");
        buffer.append(", notifyOnComment=").append(notifyOnComment).append("\n");
        buffer.append(", notifyOnLike=").append(notifyOnLike).append("\n");
        buffer.append(", notifyOnError=").append(notifyOnError).append("\n");
        buffer.append(", notifyOnFollow=").append(notifyOnFollow).append("\n");
        return buffer.toString();
    }

    /**
     * Overwrites all twelve notification fields from us, including thresholds that are null there;
     * userId, metricId, metric and user stay as they are. A null us throws NullPointerException.
     */
    public void mergeFrom(UserSubscription us) {
        this.notificationsEnabled = us.notificationsEnabled;
        this.notifyOnAnyChange = us.notifyOnAnyChange;

        this.notifyWhenAbove = us.notifyWhenAbove;
        this.notifyWhenAboveSet = us.notifyWhenAboveSet;

        this.notifyWhenBelow = us.notifyWhenBelow;
        this.notifyWhenBelowSet = us.notifyWhenBelowSet;

        this.notifyOnPercentChange = us.notifyOnPercentChange;
        this.notifyOnPercentChangeSet = us.notifyOnPercentChangeSet;

        this.notifyOnComment = us.notifyOnComment;
        this.notifyOnLike = us.notifyOnLike;
        this.notifyOnError = us.notifyOnError;
        this.notifyOnFollow = us.notifyOnFollow;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Order must match UserSubscription(Parcel). user is not written, so a parceled copy has user
     * null. A threshold the server left out is written as null and read back as null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(metricId);
        // Metric must implement Parcelable for this call; it is written with its class name so the
        // matching readParcelable can rebuild it.
        out.writeParcelable(metric, flags);

        out.writeInt(notificationsEnabled ? 1 : 0);
        out.writeInt(notifyOnAnyChange ? 1 : 0);

        // writeSerializable stores the BigDecimal by Java serialization; the read side casts the
        // result back to BigDecimal.
        out.writeSerializable(notifyWhenAbove);
        out.writeInt(notifyWhenAboveSet ? 1 : 0);

        out.writeSerializable(notifyWhenBelow);
        out.writeInt(notifyWhenBelowSet ? 1 : 0);

        out.writeSerializable(notifyOnPercentChange);
        out.writeInt(notifyOnPercentChangeSet ? 1 : 0);

        out.writeInt(notifyOnComment ? 1 : 0);
        out.writeInt(notifyOnLike ? 1 : 0);
        out.writeInt(notifyOnError ? 1 : 0);
        out.writeInt(notifyOnFollow ? 1 : 0);
    }

    public static final Parcelable.Creator<UserSubscription> CREATOR
            = new Parcelable.Creator<UserSubscription>() {
        public UserSubscription createFromParcel(Parcel in) {
            return new UserSubscription(in);
        }

        public UserSubscription[] newArray(int size) {
            return new UserSubscription[size];
        }
    };

    public UserSubscription(Parcel in) {
        userId = in.readString();
        metricId = in.readString();
        // Passing Metric's class loader lets the Parcel find the Metric class when unmarshalling;
        // a metric written as null reads back as null.
        metric = in.readParcelable(Metric.class.getClassLoader());

        notificationsEnabled = in.readInt() == 1;
        notifyOnAnyChange = in.readInt() == 1;

        notifyWhenAbove = (BigDecimal) in.readSerializable();
        notifyWhenAboveSet = in.readInt() == 1;

        notifyWhenBelow = (BigDecimal) in.readSerializable();
        notifyWhenBelowSet = in.readInt() == 1;

        notifyOnPercentChange = (BigDecimal) in.readSerializable();
        notifyOnPercentChangeSet = in.readInt() == 1;

        // The four event switches are read in the order comment, like, error, follow, matching the
        // writes.
        notifyOnComment = in.readInt() == 1;
        notifyOnLike = in.readInt() == 1;
        notifyOnError = in.readInt() == 1;
        notifyOnFollow = in.readInt() == 1;
    }
}
