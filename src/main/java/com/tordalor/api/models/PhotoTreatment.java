/*
 * Holds how a photo is drawn: three on/off effects plus gradient and flat-color strings, with has*
 * checks that count a string as absent when TextUtil.isBlank reports it blank. Instances cross
 * Android boundaries through Parcel, where writeToParcel and the Parcel constructor must keep the
 * same field order. getTransformationKey hashes toString, so every field that toString prints
 * feeds the key.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordalor.util.TextUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PhotoTreatment implements Parcelable {
    private static final String TAG = PhotoTreatment.class.getSimpleName();

    public boolean drawDarkeningGradient;
    public boolean darkenPhoto;
    public boolean drawValueLabelShadow;

    public String gradientType;
    public String gradientColor1;
    public String gradientColor2;

    public String color;

    public PhotoTreatment() {
    }
    
    /**
     * This output is what getTransformationKey hashes, so renaming a label, reordering parts or
     * adding a field changes every key produced.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(" drawDarkeningGradient=").append(drawDarkeningGradient);
        buf.append(", drawValueLabelShadow=").append(drawValueLabelShadow);
        buf.append(", darkenPhoto=").append(darkenPhoto);
        buf.append(", gradientType=").append(gradientType);
        buf.append(", gradientColor1=").append(gradientColor1);
        buf.append(", gradientColor2=").append(gradientColor2);
        buf.append(", color=").append(color);
        return buf.toString();
    }

    public boolean hasGradientColor1() {
        return !TextUtil.isBlank(gradientColor1);
    }

    public boolean hasGradientColor2() {
        return !TextUtil.isBlank(gradientColor2);
    }

    public boolean hasGradientType() {
        return !TextUtil.isBlank(gradientType);
    }

    public boolean hasFlatColor() {
        return !TextUtil.isBlank(color);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Booleans travel as ints 1 or 0, and the Parcel constructor reads back true only for
        // exactly 1.
        out.writeInt(drawDarkeningGradient ? 1 : 0);
        out.writeInt(darkenPhoto ? 1 : 0);
        out.writeInt(drawValueLabelShadow ? 1 : 0);

        out.writeString(gradientType);
        out.writeString(gradientColor1);
        out.writeString(gradientColor2);
        out.writeString(color);
    }

    public static final Parcelable.Creator<PhotoTreatment> CREATOR
            = new Parcelable.Creator<PhotoTreatment>() {
        public PhotoTreatment createFromParcel(Parcel in) {
            return new PhotoTreatment(in);
        }

        public PhotoTreatment[] newArray(int size) {
            return new PhotoTreatment[size];
        }
    };
    
    /**
     * Reads in the same order writeToParcel wrote: three ints, then four strings; any mismatch
     * would shift values into the wrong fields.
     */
    public PhotoTreatment(Parcel in) {
        drawDarkeningGradient = in.readInt() == 1;
        darkenPhoto = in.readInt() == 1;
        drawValueLabelShadow = in.readInt() == 1;

        gradientType = in.readString();
        gradientColor1 = in.readString();
        gradientColor2 = in.readString();
        color = in.readString();
    }

    /**
     * Returns the MD5 digest of toString as lowercase hex, 32 characters for MD5's 16 bytes, so
     * two treatments with equal fields give equal keys; it returns null if MD5 is unavailable.
     * getBytes uses the platform default charset.
     */
    public String getTransformationKey() {
        String key = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            byte[] b =  m.digest(this.toString().getBytes());

            StringBuilder buf = new StringBuilder(b.length * 2);

            for (byte bb : b) {
                // Masking with 0xff turns a signed byte such as -1 into 255, giving "ff"; values
                // below 16 get a leading zero, so 0x0a becomes "0a" rather than "a", keeping two
                // digits per byte.
                if (((int) bb & 0xff) < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString((int) bb & 0xff));
            }
            key = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return key;
    }
}
