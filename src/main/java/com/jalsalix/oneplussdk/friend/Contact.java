/*
 * Represents a person who can be found or invited, holding names, an email address, image URLs, a
 * contact id, an external uid, a privacy level and a relationship status, all fixed at
 * construction. The constructor insists on a non-blank display name and on at least one non-blank
 * email, contact id or external uid. The parcel creator rebuilds through that constructor, so the
 * same checks run on unparceled data. Equality and hashing compare the nine string fields and
 * leave out the two enums.
 */
package com.jalsalix.oneplussdk.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.oneplussdk.user.RelationshipStatus;
import com.jalsalix.oneplussdk.util.ParcelUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class Contact implements Parcelable {

    private static final int PARCEL_VERSION = 1;

    private final String displayName;
    private final String userName;
    private final String firstName;
    private final String lastName;
    private final String emailAddress;
    private final String thumbnailUrl;
    private final String avatarUrl;
    private final String contactId;
    private final String externalUid;
    private final PrivacyLevel privacyLevel;
    private final RelationshipStatus relationshipStatus;

    public Contact(String displayName,
                   String userName,
                   String firstName,
                   String lastName,
                   String emailAddress,
                   String thumbnailUrl,
                   String avatarUrl,
                   String contactId,
                   String externalUid,
                   PrivacyLevel privacyLevel,
                   RelationshipStatus relationshipStatus) {
        // Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
        // empty or whitespace-only text.
        Validate.notBlank(displayName, "Display name must not be blank");
        // Any single non-blank id is enough: email null, contact id blank and external uid "x"
        // passes, while all three blank throws IllegalArgumentException.
        Validate.isTrue(StringUtils.isNotBlank(emailAddress) || StringUtils.isNotBlank(contactId) || StringUtils.isNotBlank(externalUid),
                "One of email address, UPM ID or external UID must not be blank");
        this.displayName = displayName;
        this.userName = userName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.thumbnailUrl = thumbnailUrl;
        this.avatarUrl = avatarUrl;
        this.contactId = contactId;
        this.externalUid = externalUid;
        this.privacyLevel = privacyLevel;
        this.relationshipStatus = relationshipStatus;
    }

    /**
     * Get the display name for this contact ie: "Foo Bar"
     *
     * @return the display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Get the email address associated with this contact.
     *
     * @return The contacts's email address.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    @Deprecated
    public boolean hasUpmId() {
        return StringUtils.isNotBlank(contactId);
    }

    public boolean hasContactId() {
        return StringUtils.isNotBlank(contactId);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Deprecated
    public String getUpmId() {
        return contactId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getExternalUid() {
        return externalUid;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public PrivacyLevel getPrivacyLevel() {
        return privacyLevel;
    }

    public RelationshipStatus getRelationshipStatus() {
        return relationshipStatus;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // Uses the same nine fields as equals, in the same order, so equal contacts hash alike.
        // privacyLevel and relationshipStatus affect neither.
        builder.append(displayName).append(userName).append(firstName).append(lastName).append(emailAddress).append(thumbnailUrl).append(avatarUrl).append(contactId).append(externalUid);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Identity skips the field comparison, and null or a non-Contact leaves the result false.
        boolean result = this == o;
        if (!result && o instanceof Contact) {
            Contact other = (Contact) o;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(displayName, other.displayName);
            builder.append(userName, other.userName);
            builder.append(firstName, other.firstName);
            builder.append(lastName, other.lastName);
            builder.append(emailAddress, other.emailAddress);
            builder.append(thumbnailUrl, other.thumbnailUrl);
            builder.append(avatarUrl, other.avatarUrl);
            builder.append(contactId, other.contactId);
            builder.append(externalUid, other.externalUid);
            result = builder.isEquals();
        }
        return result;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the version first, then the strings in constructor order, then the two enums. The
        // creator reads them by position, so any reordering here must be matched there.
        parcel.writeInt(PARCEL_VERSION);
        parcel.writeString(displayName);
        parcel.writeString(userName);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(emailAddress);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(avatarUrl);
        parcel.writeString(contactId);
        parcel.writeString(externalUid);
        ParcelUtils.write(parcel, privacyLevel);
        ParcelUtils.write(parcel, relationshipStatus);
    }

    public static final Parcelable.Creator<Contact> CREATOR = new ContactCreator();

    private static final class ContactCreator implements Parcelable.Creator<Contact> {
        @Override
        public Contact createFromParcel(Parcel source) {
            final int version = source.readInt();
            if (version == PARCEL_VERSION) {
                // Java evaluates the nine readString calls left to right, so each lands in the
                // parameter matching the write order. Going through the constructor means a parcel
                // with a blank display name or no id throws here.
                return new Contact(source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        ParcelUtils.readEnum(source, PrivacyLevel.class),
                        ParcelUtils.readEnum(source, RelationshipStatus.class)
                );
            } else {
                throw new IllegalArgumentException(
                        "Cannot unparcel FoundFriend version " + version
                );
            }
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    }
}
