package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;

/**
 * Differs from the sibling friend requests only in the service URI passed up.
 */
public class SendFriendInvitationRequest extends AbstractFriendRequest {

	public SendFriendInvitationRequest(final AbstractUserIdentity userIdentity, final String friendId) {
		super(NikePlusService.FRIEND_INVITATION_CREATE.getUri(), userIdentity, friendId);
	}
}
