/*
 * Holds one user's permissions on one metric as four boolean flags, plus a cached access level
 * derived from them and an Android Parcel round trip. The init method turns the highest flag that
 * is set into mAccessLevel once per instance, and accessDescription reads only that cached value.
 * accessLevel computes the same ranking fresh from the flags on every call, while
 * updateWithAccessLevel works the other way and sets the flags from a level. The parcel carries
 * the ids, the four flags and the user but not the cached level, so a restored object starts at
 * VIEW and is not yet initialized.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordalor.types.PermissionAccessLevel;
import com.tordalor.types.PermissionAccessLevel.Level;

public class MetricPermission  implements Parcelable {

    public String userId;
    public String metricId;

    public boolean readMetric;
    public boolean updateValue;
    public boolean editMetric;
    public boolean editPermissions;

    public ServerUser user;

    /**
     * Cached level read by accessDescription; it stays VIEW until init runs, and neither
     * parcelling nor updateWithAccessLevel changes it.
     */
    public transient Level mAccessLevel = Level.VIEW;
    /**
     * Makes init a one-time step: once it is set, later flag changes never reach mAccessLevel.
     */
    private transient boolean didInitialize;

    /**
     * Precedence runs editPermissions, then editMetric, then updateValue, and readMetric is never
     * consulted; for example, updateValue and editMetric both true give EDIT.
     */
    public void init() {
        if (!didInitialize) {
            if (editPermissions) {
                mAccessLevel = PermissionAccessLevel.Level.CHANGE_PERMISSIONS;
            } else if (editMetric) {
                mAccessLevel = PermissionAccessLevel.Level.EDIT;
            } else if (updateValue) {
                mAccessLevel = PermissionAccessLevel.Level.UPDATE;
            } else {
                mAccessLevel = PermissionAccessLevel.Level.VIEW;
            }
            didInitialize = true;
        }
    }

    /**
     * Each flag becomes true when the given level ranks at or above that flag's level, so the
     * flags come out cumulative; mAccessLevel and didInitialize are left untouched.
     */
    public void updateWithAccessLevel(PermissionAccessLevel.Level level) {
        readMetric = level.rank() >= PermissionAccessLevel.Level.VIEW.rank();
        updateValue = level.rank() >= PermissionAccessLevel.Level.UPDATE.rank();
        editMetric = level.rank() >= Level.EDIT.rank();
        editPermissions = level.rank() >= Level.CHANGE_PERMISSIONS.rank();
    }

    /**
     * Uses the same precedence as init but reads the current flags each time, so it can differ
     * from mAccessLevel after the flags change.
     */
    public Level accessLevel() {
        return editPermissions ? Level.CHANGE_PERMISSIONS
                : editMetric ? Level.EDIT
                : updateValue ? Level.UPDATE : Level.VIEW;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(" metricId=").append(metricId);
        buf.append(", userId=").append(userId);
        buf.append(", readMetric=").append(readMetric);
        buf.append(", updateValue=").append(updateValue);
        buf.append(", editMetric=").append(editMetric);
        buf.append(", editPermissions=").append(editPermissions);
        if (user != null) {
            buf.append(", user=YES");
        } else {
            buf.append(", user=NO");
        }
        return buf.toString();
    }

    /**
     * Depends on init having run; otherwise every instance reports "Can view", and the
     * CHANGE_PERMISSIONS text contains a line break.
     */
    public String accessDescription() {
        String desc = "";
        switch (mAccessLevel) {
            case VIEW:
                desc = "Can view";
                break;
            case UPDATE:
                desc = "Can update";
                break;
            case EDIT:
                desc = "Can edit";
                break;
            case CHANGE_PERMISSIONS:
                desc = "Can change\npermissions";
                break;
        }
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor field for field, because the values
        // carry no names.
        out.writeString(userId);
        out.writeString(metricId);
        out.writeInt(readMetric ? 1 : 0);
        out.writeInt(updateValue ? 1 : 0);
        out.writeInt(editMetric ? 1 : 0);
        out.writeInt(editPermissions ? 1 : 0);
        out.writeParcelable(user, flags);
    }

    public MetricPermission() {

    }

    public MetricPermission(Parcel in) {
        userId = in.readString();
        metricId = in.readString();
        readMetric = in.readInt() == 1;
        updateValue = in.readInt() == 1;
        editMetric = in.readInt() == 1;
        editPermissions = in.readInt() == 1;
        // The ServerUser class loader is used to resolve the parcelled user; a null user written
        // by writeParcelable reads back as null.
        user = in.readParcelable(ServerUser.class.getClassLoader());
    }

    /**
     * Parcelable types need this static CREATOR for the framework to rebuild instances and arrays.
     */
    public final static Parcelable.Creator<MetricPermission> CREATOR = new Parcelable.Creator<MetricPermission>() {
        @Override
        public MetricPermission createFromParcel(Parcel source) {
            return new MetricPermission(source);
        }

        @Override
        public MetricPermission[] newArray(int size) {
            return new MetricPermission[size];
        }
    };
}
