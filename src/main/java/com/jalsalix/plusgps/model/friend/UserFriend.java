/*
 * Builds contacts that represent a user, for the friend list. The two fuller constructors pass the
 * profile data to UserContact, mark the contact as a friend and set isNike. The first of them also
 * records ranking stats. The short constructor sets only the id, name, avatar and isMe, and leaves
 * the friend state and isNike as the superclass set them.
 */
package com.jalsalix.plusgps.model.friend;

import java.util.Set;

public class UserFriend extends UserContact {
    private static final long serialVersionUID = 853268207197336658L;

    public UserFriend(String id, String firstName, String displayName, String lastName,
                      String email, String phoneToken, String avatarURL, Set<String> phones,
                      boolean isMy, double distance, int numberOfRuns, int rank,
                      PrivacyLevel privacyLevel)
    {
        super(id, firstName, displayName, lastName, email, phoneToken, avatarURL, phones, privacyLevel);
        // Both full constructors force these two values, regardless of what the caller passes.
        friendState = FriendState.FRIEND;
        isNike=true;
        this.isMe = isMy;
        this.distance = distance;
        // numberOfRuns is stored under the inherited field runs.
        this.runs = numberOfRuns;
        this.rank = rank;
    }

    public UserFriend(String id, String firstName, String displayName, String lastName,
                      String email, String phoneToken, String avatarURL, Set<String> phones,
                      PrivacyLevel privacyLevel)
    {
        super(id, firstName, displayName, lastName, email, phoneToken, avatarURL, phones, privacyLevel);
        friendState = FriendState.FRIEND;
        isNike=true;
    }

    public UserFriend(String id, String displayName, String avatarURL, boolean isMy)
    {
        // The superclass receives null for the names, contact data and privacy level that this
        // constructor does not take.
        super (id, null, displayName, null, null, null, avatarURL, null, null);
        this.isMe = isMy;
        // These assignments set superclass fields again after super has run, with the same id,
        // name and avatar.
        this.friendId = id;
        this.displayName = displayName;
        this.avatarUrl = avatarURL;
    }
}
