package com.jalsalix.plusgps.running.profile.model;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.plusgps.model.friend.UserContact;

/**
 * A friend shown in the profile's friends row: only the avatar is read from it.
 */
public class FriendDataItem implements DataItem {

	private final String avatarUrl;

	/**
	 * A friend as the server sends it with a profile.
	 */
	public FriendDataItem(Friend friend) {
		this.avatarUrl = friend.getAvatarUrl();
	}

	/**
	 * A friend as stored in the database.
	 */
	public FriendDataItem(UserContact friend) {
		this.avatarUrl = friend.getAvatarUrl();
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
