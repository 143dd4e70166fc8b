/*
 * Models a friend invitation that the current user has received. Instances come from an inbox
 * Notification whose event type is "FRIEND.INVITE", from a Parcel, or from the constructor.
 * fromNotification parses the notification's template parameters as JSON to build the inviter
 * Contact, and keeps the notification's creation time and id. writeToParcel writes a version
 * number, then the inviter, the date sent and the notification id, and the CREATOR reads them back
 * in that same order after checking the version. equals and hashCode compare the same three
 * fields.
 */
package com.jalsalix.oneplussdk.friend;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.user.Notification;
import com.jalsalix.oneplussdk.util.ParcelUtils;

import java.util.Calendar;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an invitation from another {@link User} of the OnePlus app to join
 * the current {@link User}'s friends.
 */
public class FriendInvitation implements Parcelable {

	private static final String TAG = FriendInvitation.class.getName();
	/**
	 * Event type a Notification must carry for fromNotification to accept it.
	 */
	public static final String FRIEND_INVITIATION_EVENT_TYPE = "FRIEND.INVITE";

	private final Contact inviter;
	private final Calendar dateSent;
	private final String notificationId;

	public FriendInvitation(Contact inviter, Calendar dateSent, String notificaitonId) {
		this.inviter = inviter;
		this.dateSent = dateSent;
		this.notificationId = notificaitonId;
	}
	
	public Calendar getDateSent() {
		return dateSent;
	}

	public Contact getInviter() {
		return inviter;
	}
	
	/**
	 * Factory method used to create a FriendInvitation object from a
	 * inbox {@link Notification}
	 * 
	 * @param notification The {@link Notification} to use for this
	 *   {@link FriendInvitation}
	 * @return A {@link FriendInvitation} object created from the
	 *   {@link Notification}
	 */
	public static FriendInvitation fromNotification(Notification notification) {
		// A null notification fails here with an exception instead of failing later at
		// getEventType.
		Validate.notNull(notification, "notification cannot be null");
		
		// The constant is on the left, so a null event type counts as a mismatch and leads to the
		// IllegalArgumentException.
		if (!FRIEND_INVITIATION_EVENT_TYPE.equals(notification.getEventType())) {
			throw new IllegalArgumentException("Notification is not a friend invitation (" + FRIEND_INVITIATION_EVENT_TYPE + ")");
		}
		
		try {
			// The template parameters must be a JSON object string; malformed text throws
			// JSONException, which is handled below.
			final JSONObject templateParms = new JSONObject(notification.getTemplateParams());
			// Only "userDisplayName" is required: getString throws JSONException when it is
			// missing, while each optString field becomes null when absent. The inviter id comes
			// from the notification itself, not from the JSON.
			final Contact contact = new Contact(templateParms.getString("userDisplayName"),
												templateParms.optString("user_name", null),
												templateParms.optString("userFirstName", null),
												templateParms.optString("userLastName", null),
												null,
												null, 
												templateParms.optString("avatarUrl", null),
												notification.getFromUpmId(), 
												null, null, null);
			return new FriendInvitation(contact, 
										notification.getCreated(), 
										notification.getId());
		} catch (JSONException e) {
			// The error is logged with the whole notification, then rethrown wrapped. The method
			// declares no checked exception, so callers do not have to catch it.
			Log.e(TAG, String.format("JSONException while parsing templateParms in notification %s.",notification), e);
			throw new ClientServiceException("Error parsing templateParms in notification", e);
		}	
	}
	
	/**
	 * Uses the same three fields as equals, so equal invitations give equal hash codes.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(inviter);
		hashCodeBuilder.append(dateSent);
		hashCodeBuilder.append(notificationId);
		return hashCodeBuilder.toHashCode();
	}	
	
	@Override
	public boolean equals(Object rhs) {
		// Identity returns true at once; for null, instanceof is false, so the result stays false.
		boolean result = this == rhs;
		if (!result && rhs instanceof FriendInvitation) {
			final FriendInvitation that = (FriendInvitation) rhs;
			final EqualsBuilder equalsBuilder = new EqualsBuilder();
			equalsBuilder.append(this.inviter,that.inviter);
			equalsBuilder.append(this.dateSent,that.dateSent);
			equalsBuilder.append(this.notificationId, that.notificationId);
			result = equalsBuilder.isEquals();
		}
		return result;
	}
	
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}	

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This number must match PARCEL_VERSION, or createFromParcel rejects the parcel.
		int parcelVersion = 1;
		dest.writeInt(parcelVersion);
		// Write order: version, inviter, date, id. createFromParcel reads in exactly this order,
		// so any change must be made in both places.
		dest.writeParcelable(inviter, flags);
		ParcelUtils.write(dest, dateSent);
		dest.writeString(notificationId);
	}
	
	public String getNotificationId() {
		return notificationId;
	}

	/** The CREATOR */
	public static final Creator<FriendInvitation> CREATOR = new FriendInvitationCreator();
	
	private static final int PARCEL_VERSION = 1;
	
	/**
	 * Creates FriendInvitation instances from a parcel
	 */
	private static final class FriendInvitationCreator implements Creator<FriendInvitation> {
		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		@Override
		public FriendInvitation createFromParcel(Parcel source) {
			// The version is read first; any value other than 1 is rejected before the other
			// fields are read.
			final int parcelerVersion = source.readInt();
			if (parcelerVersion != PARCEL_VERSION) {
				throw new IllegalArgumentException("Cannot unparcel FoundFriend version " + parcelerVersion);
			}
			// Reads the fields in the order writeToParcel wrote them.
			final Contact inviter = ParcelUtils.readParcelable(source, Contact.class);
			final Calendar dateSent = ParcelUtils.readCalendar(source);
			final String notificationId = source.readString();
			return new FriendInvitation(inviter, dateSent, notificationId);
		}

		/* (non-Javadoc)
		 * @see android.os.Parcelable.Creator#newArray(int)
		 */
		@Override
		public FriendInvitation[] newArray(int size) {
			return new FriendInvitation[size];
		}
	}


}
