/*
 * Converts SDK user enums into the app's enums. Privacy level is matched by constant name through
 * EnumUtils.stringToEnum, and a null input gives null. Relationship status goes through an
 * explicit switch that defaults to NOT_FRIEND.
 */
package com.jalsalix.plusgps.running.util;

import com.jalsalix.oneplussdk.user.RelationshipStatus;
import com.jalsalix.oneplussdk.util.EnumUtils;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.model.friend.UserContact;

/**
 * Contains utility methods for converting SDK objects to APP objects.
 */
public class SdkUtils {

    public static PrivacyLevel convertPrivacyLevel(com.jalsalix.oneplussdk.user.PrivacyLevel sdkPrivacyLevel) {
        PrivacyLevel level = sdkPrivacyLevel == null ? null : EnumUtils.stringToEnum(
                PrivacyLevel.class,
                sdkPrivacyLevel.name());
        return level;
    }

    /**
     * NONE maps to NOT_FRIEND, MUTUAL to FRIEND, PENDING to ADDED and PENDING_VIEWER to INVITER. A
     * null status or any other constant keeps the NOT_FRIEND default.
     */
    public static UserContact.FriendState convertFriendState(RelationshipStatus sdkRelatioshipStatus) {
        UserContact.FriendState state = UserContact.FriendState.NOT_FRIEND;
        if (sdkRelatioshipStatus != null) {
            switch (sdkRelatioshipStatus) {
                case NONE:
                    state = UserContact.FriendState.NOT_FRIEND;
                    break;
                case MUTUAL:
                    state = UserContact.FriendState.FRIEND;
                    break;
                case PENDING:
                    state = UserContact.FriendState.ADDED;
                    break;
                case PENDING_VIEWER:
                    state = UserContact.FriendState.INVITER;
                    break;
                default:
                    break;
            }
        }
        return state;
    }

}
