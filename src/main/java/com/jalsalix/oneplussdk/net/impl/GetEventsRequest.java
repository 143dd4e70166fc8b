/*
 * Requests one page of the user's event feed and parses the "events" array of the reply into Event
 * objects. The constructor sends start and count as query parameters through the base MSP request.
 * isLocaleAware returns true, marking this request as locale aware to whatever code checks it.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.json.EventsParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.user.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose:
 * Retrieves a list of events for a user. <br>
 * Parameters:
 * start int <br>
 * count int <br>
 * Returns:
 * List<Event> <br>
 * 
 */
public class GetEventsRequest extends AbstractMspRequest<List<Event>> implements MspGetRequest<List<Event>> {
	protected static final String PARAM_START_INDEX = "start";
	protected static final String PARAM_COUNT = "count";

	private static final String JSON_EVENTS = "events";

	public GetEventsRequest(AbstractUserIdentity identity, int startIndex, int count) {
		// The two name/value pairs are wrapped in an unmodifiable list, so they cannot be changed
		// through it. For example, startIndex 0 and count 20 give start=0 and count=20.
		super(NikePlusService.PROFILE_EVENTS_FEED.getUri(), identity, Collections.unmodifiableList(Arrays.asList(new NameValuePair[] { new BasicNameValuePair(PARAM_START_INDEX, String.valueOf(startIndex)), new BasicNameValuePair(PARAM_COUNT, String.valueOf(count)) })));
	}

	@Override
	protected List<Event> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// optJSONArray yields null when "events" is missing or not an array, and that null is
		// passed straight to EventsParser.toEvents.
		return EventsParser.toEvents(jsonResponse.optJSONArray(JSON_EVENTS));
	}
	
	@Override
	public boolean isLocaleAware() {
		return true;
	}
}
