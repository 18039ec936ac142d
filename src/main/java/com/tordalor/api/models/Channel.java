/*
 * Holds a channel's server properties and passes them between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel share one field order, with booleans stored as ints and
 * the links map stored as a count followed by key-value pairs. updateWithPropertiesFromChannel
 * refreshes an existing instance from a newer copy, and localChannelWithTitle builds a client-side
 * channel flagged isLocal.
 */
package com.tordalor.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Channel implements Parcelable {
	/**
	 * Not written to the parcel, so a local channel reads back with isLocal false.
	 */
	public boolean isLocal;
	
	public String id;
	public HashMap<String, String> links;
	public String ownerId;
	public String label;
	public String description;
	public String photoURL;
    public String chooserIconURL;
    public String defaultMetricPhotoURL;
    public boolean addShowsDetail;
	public String configURL;
	public String status;
    public boolean ownsItsMetrics;
    public boolean noConfigUI;
	/**
	 * Starting value kept whenever no sort order is assigned or read in.
	 */
	public int sortOrder = 999999;
	public String apiKey;
	public String parentFolderId;
	
	public Channel() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * method without the other shifts every later read.
	 */
	public Channel(Parcel in) {
		id = in.readString();
		sortOrder = in.readInt();
		ownerId = in.readString();
		label = in.readString();
		description = in.readString();
        chooserIconURL = in.readString();
		photoURL = in.readString();
        defaultMetricPhotoURL = in.readString();
		configURL = in.readString();
		status = in.readString();
		parentFolderId = in.readString();
        addShowsDetail = in.readInt() == 1;
        ownsItsMetrics = in.readInt() == 1;
        noConfigUI = in.readInt() == 1;

        // A count of zero leaves links null, so an empty map and a null map both come back as
        // null.
        int linksMapSize = in.readInt();
        if (linksMapSize > 0) {
            links = new HashMap<String, String>();
            for (int i = 0; i < linksMapSize; i++) {
                String key = in.readString();
                String value = in.readString();
                links.put(key, value);
            }
        }

		apiKey = in.readString();
	}

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("id=").append(id);
        buf.append(", sortOrder=").append(sortOrder);
        buf.append(", ownerId=").append(ownerId);
        buf.append(", label=").append(label);
        buf.append(", description=").append(description);
        buf.append(", chooserIconURL=").append(chooserIconURL);
        buf.append(", defaultMetricPhotoURL=").append(defaultMetricPhotoURL);
        buf.append(", configURL=").append(configURL);
        buf.append(", status=").append(status);
        buf.append(", parentFolderId=").append(parentFolderId);
        buf.append(", addShowsDetail=").append(addShowsDetail);
        buf.append(", ownsItsMetrics=").append(ownsItsMetrics);
        buf.append(", noConfigUI=").append(noConfigUI);
        return buf.toString();
    }

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeInt(sortOrder);
		out.writeString(ownerId);
		out.writeString(label);
		out.writeString(description);
        out.writeString(chooserIconURL);
		out.writeString(photoURL);
        out.writeString(defaultMetricPhotoURL);
		out.writeString(configURL);
		out.writeString(status);
		out.writeString(parentFolderId);
        out.writeInt(addShowsDetail ? 1 : 0);
        out.writeInt(ownsItsMetrics ? 1 : 0);
        out.writeInt(noConfigUI ? 1 : 0);

        // The entry count goes first so the reader knows how many key-value pairs follow; null
        // links are written as count zero.
        if (links != null) {
            int size = links.size();
            out.writeInt(size);

            if (size > 0) {
                for (Map.Entry<String, String> entry : links.entrySet()) {
                    out.writeString(entry.getKey());
                    out.writeString(entry.getValue());
                }
            }
        } else {
            out.writeInt(0);
        }

		out.writeString(apiKey);
	}
	
	public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }
 
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };


	/**
	 * Returns null when there is no links map or no "web" entry.
	 */
	public String webLinkURL() {
		String link = null;
        if (links != null) {
			link = links.get("web");
        }
		return link;
	}

    /**
	 * Copies properties from another Channel instance onto this one.
	 * 
	 * @param channel channel instance from which to overwrite properties
	 */
	public void updateWithPropertiesFromChannel(Channel channel) {
		// id and isLocal are not copied, so the receiver keeps its own identity.
		ownerId = channel.ownerId;
		apiKey = channel.apiKey;
		label = channel.label;
		description = channel.description;
		status = channel.status;
        chooserIconURL = channel.chooserIconURL;
		photoURL = channel.photoURL;
		configURL = channel.configURL;
		sortOrder = channel.sortOrder;
        addShowsDetail = channel.addShowsDetail;

		// Assigns the same map object, so later changes to either channel's links are seen by
		// both.
		links = channel.links;
        defaultMetricPhotoURL = channel.defaultMetricPhotoURL;
        ownsItsMetrics = channel.ownsItsMetrics;
        noConfigUI = channel.noConfigUI;
        parentFolderId = channel.parentFolderId;
	}

    /**
     * The id is the label prefixed with LOCAL_, so "Steps" gives "LOCAL_Steps"; two local channels
     * with the same label get the same id.
     */
    public static Channel localChannelWithTitle(String label) {
        Channel channel = new Channel();
        channel.label = label;
        channel.id = String.format("LOCAL_%s", label);
        channel.isLocal = true;
        channel.addShowsDetail = false;
        return channel;
    }
}
