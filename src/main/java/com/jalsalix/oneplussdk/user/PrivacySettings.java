/*
 * Pairs a global and a location privacy level, validated on construction and carried between
 * Android components as a Parcelable. createFromParcel reads the two levels back in the order
 * writeToParcel wrote them and sends them through the public constructor, so parcelled values face
 * the same checks as new ones.
 */
package com.jalsalix.oneplussdk.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.util.ParcelUtils;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class PrivacySettings implements Parcelable {

    private static final int PARCEL_VERSION = 1;

    private final PrivacyLevel global;

    private final PrivacyLevel location;

    /**
     * For example, (SOCIAL, HIDDEN) is accepted, (HIDDEN, PUBLIC) throws IllegalArgumentException,
     * and a null for either argument throws NullPointerException from Validate.notNull.
     */
    public PrivacySettings(final PrivacyLevel global, final PrivacyLevel location) {
        Validate.notNull(global, "Global privacy level must not be null");
        Validate.notNull(location, "Location privacy level must not be null");
        // HIDDEN is permitted only for the location level, so it is rejected for global once both
        // null checks pass.
        if (global == PrivacyLevel.HIDDEN) {
            throw new IllegalArgumentException("Global privacy level must not be " +
                    "PrivacyLevel#HIDDEN");
        }

        this.global = global;
        this.location = location;
    }

    public PrivacyLevel getGlobal() {
        return global;
    }

    public PrivacyLevel getLocation() {
        return location;
    }

    @Override
    public int hashCode() {
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(global);
        builder.append(location);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = this == obj;
        if (!result && obj instanceof PrivacySettings) {
            final PrivacySettings other = (PrivacySettings) obj;

            final EqualsBuilder builder = new EqualsBuilder();
            builder.append(global, other.global);
            builder.append(location, other.location);

            result = builder.isEquals();
        }
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        // The version leads so a reader can reject an unknown layout.
        dest.writeInt(PARCEL_VERSION);

        // Global must be written before location to match the reader.
        ParcelUtils.write(dest, global);
        ParcelUtils.write(dest, location);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    public static final Parcelable.Creator<PrivacySettings> CREATOR = new PrivacySettingsCreator();

    private static final class PrivacySettingsCreator implements
            Parcelable.Creator<PrivacySettings> {

        public PrivacySettings createFromParcel(final Parcel source) {
            final int version = source.readInt();
            if (version != PARCEL_VERSION) {
                throw new IllegalArgumentException("Cannot unparcel PrivacySettings version " +
                        version);
            }
            // Java evaluates arguments left to right, so the first enum read becomes global and
            // the second becomes location, mirroring the write order.
            return new PrivacySettings(
                    ParcelUtils.readEnum(source, PrivacyLevel.class),
                    ParcelUtils.readEnum(source, PrivacyLevel.class)
            );
        }

        public PrivacySettings[] newArray(final int size) {
            return new PrivacySettings[size];
        }
    }
}
