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
 * Purpose:
 * Retrieves a list of all the friends associated with a user. <br>
 * Parameters:
 * int start, int count <br>
 * Returns:
 * List<Friend> <br>
 * 
 */
public class GetAllFriendsRequest extends AbstractGetFriendsRequest<List<Friend>> implements MspGetRequest<List<Friend>> {
	private static final String JSON_FRIENDS_LIST = "friends";

	public GetAllFriendsRequest(AbstractUserIdentity identity, int start, int count) {
		// Uses the base constructor without a user id; only the paging values are given.
		super(NikePlusService.FRIENDS_ALL.getUri(), identity, start, count);
	}

	@Override
	protected List<Friend> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// A missing "friends" key passes null to the parser instead of throwing.
		return FriendsParser.toFriends(jsonResponse.optJSONArray(JSON_FRIENDS_LIST));
	}
	
	@Override
	protected boolean isSuccess(int statusCode) {
		// A 500 status also counts as success, so its body goes to handleSuccess.
		return super.isSuccess(statusCode) || (500 == statusCode);
	}
}
