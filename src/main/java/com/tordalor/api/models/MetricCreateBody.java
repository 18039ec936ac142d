/*
 * Carries the fields of a new metric and lets them pass between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor, reached through CREATOR, must keep
 * the same field order: the boolean travels as a single byte, value as a plain decimal string or
 * null, and every other field as a string.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Request body sent to the server when creating a metric.
 */
public class MetricCreateBody implements Parcelable {

    public String description;
    public String kind;
    public String label;
    public String ownerId;
    public String photoId;
    /**
     * Sent under the JSON key private, which is a reserved word in Java.
     */
    @SerializedName("private")
    public boolean isPrivate;
    public BigDecimal value;
    public String sourceClass;
    public String currencySymbol;
    public String visiblity;

    public MetricCreateBody() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeString(this.kind);
        dest.writeString(this.label);
        dest.writeString(this.ownerId);
        dest.writeString(this.photoId);
        // Written as one byte; the reader treats any non-zero byte as true.
        dest.writeByte(isPrivate ? (byte) 1 : (byte) 0);
        // toPlainString avoids exponent form, so a value of 1E+3 is written as "1000"; null stays
        // null so the reader leaves value unset.
        if (this.value != null) {
            dest.writeString(this.value.toPlainString());
        } else {
            dest.writeString(null);
        }
        dest.writeString(this.sourceClass);
        dest.writeString(this.currencySymbol);
        dest.writeString(this.visiblity);
    }

    /**
     * Private, so instances are rebuilt from a parcel only through CREATOR; it reads fields in
     * exactly the order they were written.
     */
    private MetricCreateBody(Parcel in) {
        this.description = in.readString();
        this.kind = in.readString();
        this.label = in.readString();
        this.ownerId = in.readString();
        this.photoId = in.readString();
        this.isPrivate = in.readByte() != 0;
        String value = in.readString();
        if (value != null) {
            this.value = new BigDecimal(value);
        }
        this.sourceClass = in.readString();
        this.currencySymbol = in.readString();
        this.visiblity = in.readString();
    }

    public static final Parcelable.Creator<MetricCreateBody> CREATOR = new Parcelable.Creator<MetricCreateBody>() {
        public MetricCreateBody createFromParcel(Parcel source) {
            return new MetricCreateBody(source);
        }

        public MetricCreateBody[] newArray(int size) {
            return new MetricCreateBody[size];
        }
    };
}
