/*
 * Requests the friends feed for a given friend user id with paging and returns only the event of
 * each entry. The base friends request carries the URI, identity, user id, start and count.
 * handleSuccess walks the "friends" array and parses each entry's "event" object with
 * EventsParser.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.json.EventsParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.user.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves a list of the most recent activities for a user's friends
 * 
 * 
 */
public class GetFriendsRecentActivityByIdRequest extends AbstractGetFriendsRequest<List<Event>> implements
		MspGetRequest<List<Event>> {
	private static final String JSON_FRIENDS_LIST = "friends";

	private static final String JSON_EVENT = "event";

	public GetFriendsRecentActivityByIdRequest(AbstractUserIdentity identity, String friendUserId,
			int start, int count) {
		super(NikePlusService.FRIENDS_FEED.getUri(), identity, friendUserId, start,
				count);
	}

	@Override
	protected List<Event> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// With no "friends" array, the immutable empty list from Collections.emptyList is
		// returned, so callers must not add to the result in that case.
		List<Event> events = Collections.emptyList();
		JSONArray friendsJson = jsonResponse.optJSONArray(JSON_FRIENDS_LIST);
		if (friendsJson != null) {
			events = new ArrayList<Event>(friendsJson.length());
			for (int index = 0; index < friendsJson.length(); index++) {
				// getJSONObject throws when an entry or its "event" object is missing, which fails
				// the whole response rather than skipping that entry.
				JSONObject curJSONObject = friendsJson.getJSONObject(index).getJSONObject(JSON_EVENT);
				events.add(EventsParser.toEvent(curJSONObject));
			}
		}
		return events;
	}
}
