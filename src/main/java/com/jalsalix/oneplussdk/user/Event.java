/*
 * Event record with final fields, built through a nested Builder and passed between Android
 * components as a Parcelable. The Builder collects values and build() hands them to the private
 * constructor. writeToParcel and EventCreator.createFromParcel serialise and rebuild the same
 * eleven fields, in one fixed order, behind a version number. equals and hashCode both cover every
 * field.
 */
package com.jalsalix.oneplussdk.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Event implements Parcelable {

    /**
     * Written first into every parcel; createFromParcel refuses any other value, so change it
     * whenever the field order or encoding below changes.
     */
    private static final int PARCEL_VERSION = 1;

    private final String appId;

    private final boolean commentingAllowed;

    /**
     * The map given to the Builder is kept as the same reference, so later changes to that map
     * show through getPayload.
     */
    private final Map<String, String> payload;

    private final Calendar date;

    private final String defaultImageUri;

    private final Calendar entityDate;

    private final String entityId;

    private final String group;

    private final String id;

    private final String localizedText;

    private final String type;

    /**
     * Only build() calls this, so every Event comes from a Builder; the Calendars and the payload
     * map are shared with the Builder, not copied.
     */
    private Event(final Builder builder) {
        appId = builder.appId;
        commentingAllowed = builder.commentingAllowed;
        payload = builder.payload;
        date = builder.date;
        defaultImageUri = builder.defaultImageUri;
        entityDate = builder.entityDate;
        entityId = builder.entityId;
        group = builder.group;
        id = builder.id;
        localizedText = builder.localizedText;
        type = builder.type;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isCommentingAllowed() {
        return commentingAllowed;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public Calendar getDate() {
        return date;
    }

    public String getDefaultImageUri() {
        return defaultImageUri;
    }

    public Calendar getEntityDate() {
        return entityDate;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getLocalizedText() {
        return localizedText;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(appId);
        builder.append(commentingAllowed);
        builder.append(payload);
        builder.append(date);
        builder.append(defaultImageUri);
        builder.append(entityDate);
        builder.append(entityId);
        builder.append(group);
        builder.append(id);
        builder.append(localizedText);
        builder.append(type);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check short-circuits; instanceof is false for null, so equals(null) returns
        // false.
        boolean result = this == obj;
        if (!result && obj instanceof Event) {
            final Event other = (Event) obj;
            final EqualsBuilder builder = new EqualsBuilder();
            builder.append(appId, other.appId);
            builder.append(commentingAllowed, other.commentingAllowed);
            // Map and Calendar fields compare by their own equals, so payloads with the same
            // entries match regardless of map class.
            builder.append(payload, other.payload);
            builder.append(date, other.date);
            builder.append(defaultImageUri, other.defaultImageUri);
            builder.append(entityDate, other.entityDate);
            builder.append(entityId, other.entityId);
            builder.append(group, other.group);
            builder.append(id, other.id);
            builder.append(localizedText, other.localizedText);
            builder.append(type, other.type);

            result = builder.isEquals();
        }
        return result;
    }

    @Override
    public String toString() {
        // Reflection lists every field, including the payload contents, in the output.
        return ToStringBuilder.reflectionToString(this);
    }

    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        // The version goes first so the reader can reject a layout it does not understand before
        // reading any field.
        dest.writeInt(PARCEL_VERSION);

        dest.writeString(appId);
        ParcelUtils.write(dest, commentingAllowed);
        dest.writeMap(payload);
        ParcelUtils.write(dest, date);
        dest.writeString(defaultImageUri);
        ParcelUtils.write(dest, entityDate);
        dest.writeString(entityId);
        dest.writeString(group);
        // Type is written before id and localizedText, unlike the field order. createFromParcel
        // reads in this same sequence, and the two must stay in step or values land in the wrong
        // fields.
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(localizedText);
    }

    /**
     * Android locates this static field named CREATOR to rebuild Events from a parcel.
     */
    public static final Parcelable.Creator<Event> CREATOR = new EventCreator();

    private static final class EventCreator implements Parcelable.Creator<Event> {

        public Event createFromParcel(final Parcel source) {
            final int version = source.readInt();
            if (version != PARCEL_VERSION) {
                // For example, a parcel written with version 2 fails here instead of being
                // misread.
                throw new IllegalArgumentException("Cannot unparcel Event version " + version);
            }
            final Builder builder = new Builder();
            builder.appId(source.readString());
            builder.commentingAllowed(ParcelUtils.readBoolean(source));
            builder.payload(ParcelUtils.readMap(source, new HashMap<String, String>()));
            builder.date(ParcelUtils.readCalendar(source));
            builder.defaultImageUri(source.readString());
            builder.entityDate(ParcelUtils.readCalendar(source));
            builder.entityId(source.readString());
            builder.group(source.readString());
            builder.type(source.readString());
            builder.id(source.readString());
            builder.localizedText(source.readString());
            return builder.build();
        }

        public Event[] newArray(final int size) {
            return new Event[size];
        }
    }

    /**
     * Mutable collector for Event values. Setters return this for chaining, and each build()
     * creates a new Event from the current values, so one Builder can produce several events that
     * share its payload map and Calendars.
     */
    public static class Builder {

        private String appId;

        private boolean commentingAllowed;

        /**
         * Defaults to an empty map that cannot be modified, so an Event built without payload()
         * has an empty, non-null payload; passing null to payload() replaces that default with
         * null.
         */
        private Map<String, String> payload = Collections.emptyMap();

        private Calendar date;

        private String defaultImageUri;

        private Calendar entityDate;

        private String entityId;

        private String group;

        private String id;

        private String localizedText;

        private String type;

        public Builder appId(final String value) {
            appId = value;
            return this;
        }

        public Builder commentingAllowed(final boolean value) {
            commentingAllowed = value;
            return this;
        }

        public Builder payload(final Map<String, String> value) {
            payload = value;
            return this;
        }

        public Builder date(final Calendar value) {
            date = value;
            return this;
        }

        public Builder defaultImageUri(final String value) {
            defaultImageUri = value;
            return this;
        }

        public Builder entityDate(final Calendar value) {
            entityDate = value;
            return this;
        }

        public Builder entityId(final String value) {
            entityId = value;
            return this;
        }

        public Builder group(final String value) {
            group = value;
            return this;
        }

        public Builder id(final String value) {
            id = value;
            return this;
        }

        public Builder localizedText(final String value) {
            localizedText = value;
            return this;
        }

        public Builder type(final String value) {
            type = value;
            return this;
        }

        /**
         * No field is checked. For example, new Builder().id("a").build() yields an Event with id
         * "a", commentingAllowed false, an empty payload and every other field null.
         */
        public Event build() {
            return new Event(this);
        }
    }
}
