/*
 * Copies an SDK event into a Serializable form and can rebuild an SDK event from it. The
 * constructor copies the plain fields and splits each Calendar into epoch milliseconds plus a
 * time-zone id. buildSdkEvent reverses that split through the SDK builder. The Calendar fields
 * date and entityDate are filled only when a serialized stream carries them; readObject moves them
 * into the millisecond and zone pair and then clears them, so buildSdkEvent only ever reads the
 * pair.
 */
package com.jalsalix.plusgps.model.run;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * Wrapper class for com.jalsalix.oneplussdk.user.Event to implement Serializable
 */
public class Event implements Serializable
{
    /** explicit serial version UID for serialization versioning. */
    private static final long serialVersionUID = 1L;

    private String id;

    private String type;

    private String localizedText;

    private String appId;

    private boolean commentingAllowed;

    private Map<String, String> payload;

    private Calendar date;

    /**
     * Null when the source event had no date; buildSdkEvent then sets no date.
     */
    private Long dateMillis;

    /**
     * Kept next to the milliseconds so the rebuilt Calendar has the same zone as well as the same
     * instant.
     */
    private String dateTimeZoneId;

    private String defaultImageUri;

    /**
     * Like date, only set by deserialization and cleared again in readObject.
     */
    private Calendar entityDate;

    private Long entityDateMillis;

    private String entityDateTimeZoneId;

    private String entityId;

    private String group;

    public Event(com.jalsalix.oneplussdk.user.Event event)
    {
        this.appId = event.getAppId();
        this.commentingAllowed = event.isCommentingAllowed();
        this.payload = event.getPayload();
        this.defaultImageUri = event.getDefaultImageUri();
        this.entityId = event.getEntityId();
        this.group = event.getGroup();
        this.id = event.getId();
        this.localizedText = event.getLocalizedText();
        this.type = event.getType();

        // A date at 1000000 ms in zone "UTC" is stored as dateMillis 1000000 and dateTimeZoneId
        // "UTC"; the Calendar field stays null.
        Calendar date = event.getDate();
        if (date != null)
        {
            this.dateMillis = date.getTimeInMillis();
            this.dateTimeZoneId = date.getTimeZone().getID();
        }

        Calendar entityDate = event.getEntityDate();
        if (entityDate != null)
        {
            this.entityDateMillis = entityDate.getTimeInMillis();
            this.entityDateTimeZoneId = entityDate.getTimeZone().getID();
        }
    }

    /**
     * Get the associated {@link com.jalsalix.oneplussdk.user.Event}
     * @return always null
     */
    public com.jalsalix.oneplussdk.user.Event getSdkEvent()
    {
        return null;
    }

    /**
     * Build an {@link com.jalsalix.oneplussdk.user.Event} with this event's information
     *
     * @param event The {@link Event} with which we are building an
     * {@link com.jalsalix.oneplussdk.user.Event}
     * @return The newly build {@link com.jalsalix.oneplussdk.user.Event}
     */
    public static com.jalsalix.oneplussdk.user.Event buildSdkEvent(Event event)
    {
        // A null event gives a null result without touching the builder.
        com.jalsalix.oneplussdk.user.Event sdkEvent = null;

        if (event != null)
        {
            final com.jalsalix.oneplussdk.user.Event.Builder builder = new com.jalsalix.oneplussdk.user.Event.Builder();

            builder.appId(event.appId);
            builder.commentingAllowed(event.commentingAllowed);
            builder.payload(event.payload);

            // The date is set only when both halves are present; if either is null the built event
            // has no date.
            if (event.dateMillis != null && event.dateTimeZoneId != null)
            {
                // Creating the Calendar in the stored zone and then setting the milliseconds
                // restores both the instant and the zone.
                final Calendar date = Calendar.getInstance(TimeZone.getTimeZone(event.dateTimeZoneId));
                date.setTimeInMillis(event.dateMillis);
                builder.date(date);
            }

            builder.defaultImageUri(event.defaultImageUri);

            // Same rule as the date: both the milliseconds and the zone id are needed.
            if (event.entityDateMillis != null && event.entityDateTimeZoneId != null)
            {
                final Calendar entityDate = Calendar.getInstance(TimeZone.getTimeZone(event.entityDateTimeZoneId));
                entityDate.setTimeInMillis(event.entityDateMillis);
                builder.entityDate(entityDate);
            }

            builder.entityId(event.entityId);
            builder.group(event.group);
            builder.id(event.id);
            builder.localizedText(event.localizedText);
            builder.type(event.type);

            sdkEvent = builder.build();
        }
        return sdkEvent;
    }

    /**
     * Writes every non-transient field, including the Calendar fields, which are null after
     * construction or readObject.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        oos.defaultWriteObject();
    }

    /**
     * After the default read, any Calendar in the stream replaces the millisecond and zone pair
     * and is then set to null. This lets buildSdkEvent, which reads only the pair, still see the
     * date.
     */
    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException
    {
        ois.defaultReadObject();
        if (this.date != null)
        {
            this.dateMillis = this.date.getTimeInMillis();
            this.dateTimeZoneId = this.date.getTimeZone().getID();
            this.date = null;
        }
        if (this.entityDate != null)
        {
            this.entityDateMillis = this.entityDate.getTimeInMillis();
            this.entityDateTimeZoneId = this.entityDate.getTimeZone().getID();
            this.entityDate = null;
        }
    }
}
