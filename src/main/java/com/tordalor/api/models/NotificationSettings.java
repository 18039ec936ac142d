/*
 * Stores a user's notification preferences: a master switch, an any-change flag, three optional
 * BigDecimal thresholds each paired with its own "Set" flag, and comment, like, follow and error
 * toggles. The copy constructor and toUserSubscription copy every field, and the thresholds share
 * the same immutable BigDecimal instances. clearThresholds and disableAndClear null the threshold
 * values but leave their Set flags alone, and hasThresholds looks only at the values. The parcel
 * writes booleans as single bytes and thresholds through writeSerializable, and the private
 * constructor reads them back in the same order.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class NotificationSettings implements Parcelable {

    public boolean notificationsEnabled;
    public boolean notifyOnAnyChange;
    /**
     * These flags are kept apart from the values: clearing thresholds leaves them unchanged and
     * hasThresholds ignores them.
     */
    public boolean notifyWhenAboveSet, notifyWhenBelowSet, notifyOnPercentChangeSet;
    public BigDecimal notifyWhenAbove, notifyWhenBelow;
    public BigDecimal notifyOnPercentChange;

    public boolean notifyOnComment, notifyOnLike, notifyOnFollow, notifyOnError;

    public NotificationSettings() { }

    /**
     * Field-by-field copy; a null original throws NullPointerException.
     */
    public NotificationSettings(NotificationSettings original) {
        this.notificationsEnabled = original.notificationsEnabled;
        this.notifyOnAnyChange = original.notifyOnAnyChange;
        this.notifyWhenAbove = original.notifyWhenAbove;
        this.notifyWhenAboveSet = original.notifyWhenAboveSet;
        this.notifyWhenBelow = original.notifyWhenBelow;
        this.notifyWhenBelowSet = original.notifyWhenBelowSet;
        this.notifyOnPercentChange = original.notifyOnPercentChange;
        this.notifyOnPercentChangeSet = original.notifyOnPercentChangeSet;
        this.notifyOnComment = original.notifyOnComment;
        this.notifyOnLike = original.notifyOnLike;
        this.notifyOnError = original.notifyOnError;
        this.notifyOnFollow = original.notifyOnFollow;
    }

    @Override
    public String toString() {

        // Every entry ends in a newline and each one after the first begins with ", ".
        StringBuilder buffer = new StringBuilder();
        buffer.append("notificationsEnabled=").append(notificationsEnabled).append("\n");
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

    public void clearThresholds() {
        notifyWhenAbove = null;
        notifyWhenBelow = null;
        notifyOnPercentChange = null;
    }

    /**
     * Only the master switch and the threshold values are reset; the per-event toggles keep their
     * settings.
     */
    public void disableAndClear() {
        notificationsEnabled = false;
        clearThresholds();
    }

    /**
     * True as soon as any value is non-null; for example, only notifyOnPercentChange set gives
     * true even when notifyOnPercentChangeSet is false.
     */
    public boolean hasThresholds() {
        return notifyWhenAbove != null ||
               notifyWhenBelow != null || notifyOnPercentChange != null;
    }

    /**
     * metricId and userId come from the caller because this class does not store them.
     */
    public UserSubscription toUserSubscription(String metricId, String userId) {

        UserSubscription subscription = new UserSubscription();
        subscription.notificationsEnabled = this.notificationsEnabled;
        subscription.notifyOnAnyChange = this.notifyOnAnyChange;
        subscription.notifyWhenAbove = this.notifyWhenAbove;
        subscription.notifyWhenBelow = this.notifyWhenBelow;
        subscription.notifyOnPercentChange = this.notifyOnPercentChange;
        subscription.notifyOnComment = this.notifyOnComment;
        subscription.notifyOnLike = this.notifyOnLike;
        subscription.notifyOnFollow = this.notifyOnFollow;
        subscription.notifyOnError = this.notifyOnError;
        subscription.notifyWhenAboveSet = this.notifyWhenAboveSet;
        subscription.notifyWhenBelowSet = this.notifyWhenBelowSet;
        subscription.notifyOnPercentChangeSet = this.notifyOnPercentChangeSet;
        subscription.metricId = metricId;
        subscription.userId = userId;

        return subscription;

    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.notificationsEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notifyOnAnyChange ? (byte) 1 : (byte) 0);
        // writeSerializable accepts null, and readSerializable then returns null, so unset
        // thresholds survive the round trip.
        dest.writeSerializable(this.notifyWhenAbove);
        dest.writeByte(this.notifyWhenAboveSet ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.notifyWhenBelow);
        dest.writeByte(this.notifyWhenBelowSet ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.notifyOnPercentChange);
        dest.writeByte(this.notifyOnPercentChangeSet ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notifyOnComment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notifyOnLike ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notifyOnError ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notifyOnFollow ? (byte) 1 : (byte) 0);
    }

    /**
     * Reached only through CREATOR; swapping any two reads, such as notifyOnError and
     * notifyOnFollow, would silently swap those settings.
     */
    private NotificationSettings(Parcel in) {
        this.notificationsEnabled = in.readByte() != 0;
        this.notifyOnAnyChange = in.readByte() != 0;
        this.notifyWhenAbove = (BigDecimal) in.readSerializable();
        this.notifyWhenAboveSet = in.readByte() != 0;
        this.notifyWhenBelow = (BigDecimal) in.readSerializable();
        this.notifyWhenBelowSet = in.readByte() != 0;
        this.notifyOnPercentChange = (BigDecimal) in.readSerializable();
        this.notifyOnPercentChangeSet = in.readByte() != 0;
        this.notifyOnComment = in.readByte() != 0;
        this.notifyOnLike = in.readByte() != 0;
        this.notifyOnError = in.readByte() != 0;
        this.notifyOnFollow = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {
        @Override
        public NotificationSettings createFromParcel(Parcel source) {
            return new NotificationSettings(source);
        }

        @Override
        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };
}
