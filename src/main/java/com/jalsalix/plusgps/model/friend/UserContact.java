/*
 * Contact rows are stored by ORMLite, one column per annotated field, and are handed between
 * screens as a Parcelable. Every field except activities is stored, so a contact loaded from the
 * database has a null activities set. writeToParcel and the Parcel constructor must move the same
 * fields in the same order, because a Parcel carries no field names. The name shown in lists comes
 * from getAppDisplayName, which falls back from the person's real names to the screen name, then
 * to the email.
 */
package com.jalsalix.plusgps.model.friend;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;

import java.util.HashSet;
import java.util.Set;

/**
 * A person the user knows: a Nike friend, an inviter or invitee, a phone or Facebook contact, or
 * the user himself (isMe). Stored in the contacts table, and passed to screens as a Parcelable.
 */
@DatabaseTable
public class UserContact extends AbstractModel implements Parcelable {

    private static final long serialVersionUID = -1660255316460372457L;

    /**
     * The relation of this contact to the user. The enum is stored and parcelled by constant name
     * and read back with valueOf, so renaming or removing a constant breaks rows already stored
     * and Parcels already written.
     */
    public enum FriendState {
        FRIEND, NOT_FRIEND, INVITER, INVITED, ADDED
    }

    /**
     * Server id of the contact; it can be null for contacts built without one.
     */
    @DatabaseField
    protected String friendId;

    @DatabaseField
    protected String email;

    @DatabaseField
    protected String displayName;

    @DatabaseField
    protected String firstName;

    @DatabaseField
    protected String lastName;

    @DatabaseField
    protected String location;

    @DatabaseField
    protected String avatarUrl;

    /**
     * The activity types of the friend ("running", "basketball" ...); not stored.
     */
    protected Set<String> activities;

    /**
     * Null when the level is unknown; the Parcel code writes and reads null as null.
     */
    @DatabaseField
    protected PrivacyLevel privacyLevel;

    /**
     * New contacts, including those built by the ORMLite constructor before a row is loaded, start
     * as NOT_FRIEND. A Parcel that carried a null state restores null instead.
     */
    @DatabaseField
    protected FriendState friendState = FriendState.NOT_FRIEND;

    /**
     * True for the row that stands for the user himself, so lists can tell it apart from friends.
     */
    @DatabaseField
    protected boolean isMe;

    @DatabaseField
    protected boolean isNike;

    @DatabaseField
    protected boolean isFacebook;

    @DatabaseField
    protected String facebookId;

    @DatabaseField
    protected boolean isPhone;

    @DatabaseField
    protected double distance;

    @DatabaseField
    protected int runs;

    @DatabaseField
    protected int rank;

    /**
     * Zero until an invite time is set.
     */
    @DatabaseField
    protected long inviteDateSentInMillis;

    @DatabaseField
    protected String inviteNotificationId;

    /** Empty constructor for ORMLite */
    public UserContact() {
    }

    /**
     * Only the profile fields are set here: friendState stays NOT_FRIEND, the flags stay false and
     * the counters stay zero. The activities set is kept as the caller's own reference.
     */
    public UserContact(String friendId, String email, String displayName, String firstName, String lastName,
                       String location, String avatarUrl, Set<String> activities, PrivacyLevel privacyLevel) {
        this.friendId = friendId;
        this.email = email;
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.location = location;
        this.avatarUrl = avatarUrl;
        this.activities = activities;
        this.privacyLevel = privacyLevel;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The name to show: first and last name, else the screen name, else the email. The short
     * form keeps only the initial of the last name ("Ana B.").
     */
    public String getAppDisplayName(boolean shortForm) {
        // A name counts only when it is non-null and non-empty, so "" falls through just as null
        // does.
        boolean hasFirst = firstName != null && firstName.length() > 0;
        boolean hasLast = lastName != null && lastName.length() > 0;
        if (hasFirst || hasLast) {
            // With shortForm and lastName "Brown", last becomes "B.". If firstName is "" and
            // shortForm is true, the method returns only "B.".
            String last = hasLast && shortForm ? lastName.substring(0, 1) + "." : lastName;
            return hasFirst ? (hasLast ? firstName + " " + last : firstName) : last;
        }
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        // Returns "" and never null, so callers can set the result on a view directly.
        return email != null ? email : "";
    }

    public String getLocation() {
        return location;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Returns the live set, not a copy. It is null after a database load, because activities has
     * no column.
     */
    public Set<String> getActivities() {
        return activities;
    }

    public PrivacyLevel getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(PrivacyLevel privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public FriendState getFriendState() {
        return friendState;
    }

    public void setFriendState(FriendState friendState) {
        this.friendState = friendState;
    }

    public boolean getIsMe() {
        return isMe;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    public boolean getIsNike() {
        return isNike;
    }

    public void setIsNike(boolean isNike) {
        this.isNike = isNike;
    }

    public boolean getIsFacebook() {
        return isFacebook;
    }

    public void setIsFacebook(boolean isFacebook) {
        this.isFacebook = isFacebook;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public boolean getIsPhone() {
        return isPhone;
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getNumberRuns() {
        return runs;
    }

    public void setNumberRuns(int runs) {
        this.runs = runs;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getInviteDateSentInMillis() {
        return inviteDateSentInMillis;
    }

    public void setInviteDateSentInMillis(long inviteDateSentInMillis) {
        this.inviteDateSentInMillis = inviteDateSentInMillis;
    }

    public String getInviteNotificationId() {
        return inviteNotificationId;
    }

    public void setInviteNotificationId(String inviteNotificationId) {
        this.inviteNotificationId = inviteNotificationId;
    }

    @Override
    public int describeContents() {
        // The Parcel holds no file descriptors, so no content flags are needed.
        return 0;
    }

    /**
     * The write order must match the read order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The database id from AbstractModel goes first, so a contact read back from the Parcel
        // still matches its row.
        out.writeInt(id);
        out.writeString(friendId);
        out.writeString(email);
        out.writeString(displayName);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(location);
        out.writeString(avatarUrl);
        // A null set is written as a null array, which createStringArray turns back into null, so
        // null and empty stay distinct.
        out.writeStringArray(activities != null ? activities.toArray(new String[activities.size()]) : null);
        // Enums travel as their names. The constructor maps them back with valueOf, which throws
        // on a name this build does not know.
        out.writeString(privacyLevel != null ? privacyLevel.name() : null);
        out.writeString(friendState != null ? friendState.name() : null);
        // The four flags share one array. Its order, isMe, isNike, isFacebook, isPhone, must match
        // the indexes read back in the constructor.
        out.writeBooleanArray(new boolean[] {isMe, isNike, isFacebook, isPhone});
        out.writeString(facebookId);
        out.writeDouble(distance);
        out.writeInt(runs);
        out.writeInt(rank);
        out.writeLong(inviteDateSentInMillis);
        out.writeString(inviteNotificationId);
    }

    protected UserContact(Parcel in) {
        id = in.readInt();
        friendId = in.readString();
        email = in.readString();
        displayName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        location = in.readString();
        avatarUrl = in.readString();
        // The set is rebuilt as a new HashSet, so its iteration order can differ from the
        // sender's.
        String[] activityArray = in.createStringArray();
        if (activityArray != null) {
            activities = new HashSet<String>();
            for (String activity : activityArray) {
                activities.add(activity);
            }
        }
        String privacy = in.readString();
        privacyLevel = privacy != null ? PrivacyLevel.valueOf(privacy) : null;
        String state = in.readString();
        friendState = state != null ? FriendState.valueOf(state) : null;
        // The array length must equal the four values written; readBooleanArray throws when the
        // lengths differ.
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        isMe = flags[0];
        isNike = flags[1];
        isFacebook = flags[2];
        isPhone = flags[3];
        facebookId = in.readString();
        distance = in.readDouble();
        runs = in.readInt();
        rank = in.readInt();
        inviteDateSentInMillis = in.readLong();
        inviteNotificationId = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild a contact from a Parcel, for example
     * from Intent extras.
     */
    public static final Parcelable.Creator<UserContact> CREATOR = new Parcelable.Creator<UserContact>() {
        @Override
        public UserContact createFromParcel(Parcel in) {
            return new UserContact(in);
        }

        @Override
        public UserContact[] newArray(int size) {
            return new UserContact[size];
        }
    };
}
