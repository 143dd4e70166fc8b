/*
 * Requests the friends feed, either for the current user or for a given friend id, and pairs each
 * entry's friend data with its event. Both constructors pass the same feed URI to the base friends
 * request and differ only in whether a user id is sent. handleSuccess reads the "friends" array,
 * parses each element as a Friend and its nested "event" object as an Event, and wraps both in a
 * FriendAndEvent.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.friend.FriendAndEvent;
import com.jalsalix.oneplussdk.json.EventsParser;
import com.jalsalix.oneplussdk.json.FriendsParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:
 * Retrieves a list of the most recent activities for a user and their friends. <br>
 * Parameters:
 * start int <br>
 * count int <br>
 * Returns:
 * List of FriendAndEvent <br>
 * 
 */
public class GetFriendsRecentActivityRequest extends AbstractGetFriendsRequest<List<FriendAndEvent>> implements
		MspGetRequest<List<FriendAndEvent>> {

	private static final String JSON_FRIENDS_LIST = "friends";

	private static final String JSON_EVENT = "event";

	public GetFriendsRecentActivityRequest(AbstractUserIdentity identity, int start,
			int count) {
		super(NikePlusService.FRIENDS_FEED.getUri(), identity, start, count);
	}

	public GetFriendsRecentActivityRequest(AbstractUserIdentity identity, String friendUserId,
			int start, int count) {
		super(NikePlusService.FRIENDS_FEED.getUri(), identity, friendUserId,
				start, count);
	}

	@Override
	protected List<FriendAndEvent> handleSuccess(JSONObject jsonResponse)
			throws JSONException {
		// The immutable empty list from Collections.emptyList is what comes back when the reply
		// has no "friends" array.
		List<FriendAndEvent> eventsForFriends = Collections.emptyList();
		JSONArray friendsJson = jsonResponse.optJSONArray(JSON_FRIENDS_LIST);
		if (friendsJson != null) {
			// Sized to the array length, since each element either adds exactly one FriendAndEvent
			// or makes the method throw.
			eventsForFriends = new ArrayList<FriendAndEvent>(friendsJson.length());
			for (int index = 0; index < friendsJson.length(); index++) {
				JSONObject curJSONObject = friendsJson.getJSONObject(index);
				// The same JSON object feeds both parsers. The entry itself supplies the friend,
				// and its "event" child supplies the event; that child must exist or getJSONObject
				// throws.
				eventsForFriends.add(new FriendAndEvent(FriendsParser.toFriend(curJSONObject),
						EventsParser.toEvent(curJSONObject.getJSONObject(JSON_EVENT))));
			}
		}
		return eventsForFriends;
	}
}
