/*
 * Describes one entry of an activity stream, classified by its kind string: "event" marks a server
 * event, while "comment", "like" and "error" count as interactions.
 */
package com.tordalor.api.models;

import com.tordalor.util.TextUtil;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class StreamItem {
    public String id;
    public String kind;
    public String eventId;
    public String authorId;
    public String metricId;
    public String commentBody;
    public String channelAuthorId;
    public DateTime updated;

    // Event Specific Properties
    public BigDecimal value;

    public boolean isServerEvent() {
        // A blank kind is neither a server event nor an interaction.
        if (TextUtil.isBlank(this.kind)) return false;
        return this.kind.equals("event");
    }

    public boolean isInteraction() {
        if (TextUtil.isBlank(this.kind)) return false;

        return this.kind.equals("comment")
                || this.kind.equals("like")
                || this.kind.equals("error");
    }

    /**
     * Maps kind to a display title; "error", unknown and blank kinds all get "Event", so an error
     * counts as an interaction yet is titled like an event.
     */
    public String kindTitle() {
        if (TextUtil.isBlank(this.kind)) return "Event";
        if (this.kind.equals("comment")) return "Comment";
        if (this.kind.equals("like")) return "Like";
        return "Event";
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("StreamItem: ").append(id);
        buf.append(", metricId=").append(metricId);
        buf.append(", authorId=").append(authorId);
        buf.append(", kind=").append(kind);
        buf.append(", value=").append(value);
        buf.append(", commentBody=").append(commentBody);
        buf.append(", channelAuthorId=").append(channelAuthorId);
        return buf.toString();
    }

}
