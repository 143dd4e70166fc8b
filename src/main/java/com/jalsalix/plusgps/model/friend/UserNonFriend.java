/*
 * Builds a contact who is not yet a friend. The profile data goes to UserContact, and the caller
 * chooses the friend state and source flags. The invite time and notification id are kept, so a
 * pending invitation can be tracked.
 */
package com.jalsalix.plusgps.model.friend;

import java.util.Set;

public class UserNonFriend extends UserContact {
    private static final long serialVersionUID = 7721881421734674346L;

    public UserNonFriend(String friendId, String firstName, String displayName, String lastName,
                         String email, String mobileToken, String avatarURL, Set<String> phones,
                         FriendState friendState, boolean isNike,
                         boolean isFacebook, String facebookId,
                         boolean isPhone, long inviteDate, String notificationId,
                         PrivacyLevel privacyLevel)
    {
        super(friendId, firstName, displayName, lastName, email, mobileToken, avatarURL, phones, privacyLevel);
        // Unlike UserFriend, the state comes from the caller and is not fixed to FRIEND.
        this.friendState = friendState;
        this.isNike=isNike;
        this.isFacebook=isFacebook;
        this.facebookId=facebookId;
        this.isPhone=isPhone;
        // Stored in milliseconds, as the field name requires.
        this.inviteDateSentInMillis=inviteDate;
        this.inviteNotificationId=notificationId;
    }
}
