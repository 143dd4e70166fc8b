/*
 * Accepts a friend invitation by posting the friend's id to the invitation-accept endpoint;
 * building the body and producing the result are inherited from AbstractFriendRequest.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;

public class AcceptFriendInvitationRequest extends AbstractFriendRequest {

    public AcceptFriendInvitationRequest(final AbstractUserIdentity userIdentity,
                                         final String friendUpmId) {
        super(NikePlusService.FRIEND_INVITATION_ACCEPT.getUri(), userIdentity, friendUpmId);
    }

}
