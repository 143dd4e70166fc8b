/*
 * Rejects a friend invitation by handing its endpoint, the acting user and the friend id to the
 * shared friend-request base.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;

public class RejectFriendInvitationRequest extends AbstractFriendRequest {

	public RejectFriendInvitationRequest(final AbstractUserIdentity userIdentity, final String friendId) {
		super(NikePlusService.FRIEND_INVITATION_REJECT.getUri(), userIdentity, friendId);
	}
}
