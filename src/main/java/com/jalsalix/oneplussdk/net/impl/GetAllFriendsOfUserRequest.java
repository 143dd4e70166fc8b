package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.json.FriendsParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Retrieves a list of all the friends associated with a user. <br>
 * Parameters: String userId, int start, int count <br>
 * Returns: List<Friend>
 * 
 */
public class GetAllFriendsOfUserRequest extends AbstractGetFriendsRequest<List<Friend>> implements
		MspGetRequest<List<Friend>> {
	private static final String JSON_FRIENDS_LIST = "friends";

	public GetAllFriendsOfUserRequest(AbstractUserIdentity identity, String userId,
			int start, int count) {
		super(NikePlusService.FRIENDS_OF_USER.getUri(), identity, userId, start,
				count);
	}

	@Override
	protected List<Friend> handleSuccess(JSONObject jsonResponse)
			throws JSONException {
		// optJSONArray yields null instead of throwing when the "friends" key is absent, so a body
		// without that key passes null to the parser.
		return FriendsParser.toFriends(jsonResponse
				.optJSONArray(JSON_FRIENDS_LIST));
	}
	
	@Override
	protected boolean isSuccess(int statusCode) {
		// A 500 status also counts as success, so its body is parsed as a friend list instead of
		// being reported as a failure.
		return super.isSuccess(statusCode) || (500 == statusCode);
	}
}
