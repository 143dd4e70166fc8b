/*
 * Notification record filled through its constructor and sent between Android components as a
 * Parcelable. writeToParcel emits a version number and then the nine fields in a fixed order.
 * NotificationCreator reads them back in that same order and passes them to the constructor.
 * equals and hashCode both use all nine fields.
 */
package com.jalsalix.oneplussdk.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Notification implements Parcelable {

    /**
     * Leads every parcel; createFromParcel throws for any other value, so raise it when the parcel
     * layout changes.
     */
    private static final int PARCEL_VERSION = 1;

    private final String appId;

    private final Calendar created;

    private final String eventType;

    private final String fromUpmId;

    private final String id;

    private final String localizedBody;

    private final String localizedTitle;

    private final String status;

    /**
     * Values are Objects and go through Parcel.writeMap, so each must be a type Parcel can write,
     * such as strings, numbers, Parcelables, lists or maps; other types make writeToParcel throw.
     */
    private final Map<String, Object> templateParams;

    /**
     * No argument is checked; the map and Calendar are kept as the references passed in, so later
     * changes by the caller show through the getters.
     */
    public Notification(final String appId,
            final Calendar created,
            final String eventType,
            final String fromUpmId,
            final String id,
            final String localizedBody,
            final String localizedTitle,
            final String status,
            final Map<String, Object> templateParams) {
        this.appId = appId;
        this.created = created;
        this.eventType = eventType;
        this.fromUpmId = fromUpmId;
        this.id = id;
        this.localizedBody = localizedBody;
        this.localizedTitle = localizedTitle;
        this.templateParams = templateParams;
        this.status = status;
    }

    public String getAppId() {
        return appId;
    }

    public Calendar getCreated() {
        return created;
    }

    public String getEventType() {
        return eventType;
    }

    public String getFromUpmId() {
        return fromUpmId;
    }

    public String getId() {
        return id;
    }

    public String getLocalizedBody() {
        return localizedBody;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getStatus() {
        return status;
    }

    public Map<String, Object> getTemplateParams() {
        return templateParams;
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(appId);
        builder.append(created);
        builder.append(eventType);
        builder.append(fromUpmId);
        builder.append(id);
        builder.append(localizedBody);
        builder.append(localizedTitle);
        builder.append(status);
        builder.append(templateParams);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check short-circuits; instanceof rejects null and other classes before any
        // field comparison.
        boolean result = this == obj;
        if (!result && obj instanceof Notification) {
            final Notification other = (Notification) obj;
            final EqualsBuilder builder = new EqualsBuilder();
            builder.append(appId, other.appId);
            // Calendar.equals also compares time zone and calendar settings, so two Notifications
            // at the same instant in different zones are not equal.
            builder.append(created, other.created);
            builder.append(eventType, other.eventType);
            builder.append(fromUpmId, other.fromUpmId);
            builder.append(id, other.id);
            builder.append(localizedBody, other.localizedBody);
            builder.append(localizedTitle, other.localizedTitle);
            builder.append(status, other.status);
            builder.append(templateParams, other.templateParams);

            result = builder.isEquals();
        }
        return result;
    }

    @Override
    public String toString() {
        // Reflection includes the template parameters and the text bodies in the output.
        return ToStringBuilder.reflectionToString(this);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        // The version goes first so a reader can reject an unknown layout before reading any
        // field.
        dest.writeInt(PARCEL_VERSION);

        dest.writeString(appId);
        ParcelUtils.write(dest, created);
        dest.writeString(eventType);
        dest.writeString(fromUpmId);
        dest.writeString(id);
        dest.writeString(localizedBody);
        dest.writeString(localizedTitle);
        dest.writeString(status);
        // The map goes last; the reader must take the eight preceding values in this exact order
        // before it.
        dest.writeMap(templateParams);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild Notifications.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new NotificationCreator();

    private static final class NotificationCreator implements Parcelable.Creator<Notification> {

        public Notification createFromParcel(final Parcel source) {
            final int version = source.readInt();
            if (version != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel Notification version " + version);
            }
            final String appId = source.readString();
            final Calendar created = ParcelUtils.readCalendar(source);
            final String eventType = source.readString();
            final String fromUpmId = source.readString();
            final String id = source.readString();
            final String localizedBody = source.readString();
            final String localizedTitle = source.readString();
            final String status = source.readString();
            final HashMap<String, Object> templateParams = new HashMap<String, Object>();
            // getClass() here is NotificationCreator, so its class loader resolves any Parcelable
            // classes stored as map values.
            source.readMap(templateParams, getClass().getClassLoader());
            // The arguments follow the constructor's parameter order, which matches the read order
            // above.
            return new Notification(
                    appId,
                    created,
                    eventType,
                    fromUpmId,
                    id,
                    localizedBody,
                    localizedTitle,
                    status,
                    templateParams
            );
        }

        /**
         * Used by Android when it unparcels arrays of Notifications; the slots start out null.
         */
        public Notification[] newArray(final int size) {
            return new Notification[size];
        }
    }
}
