/*
 * Marks a set of notifications as read by sending a JSON PUT body together with a status=read
 * query parameter. The body is built once in the constructor, and getPutData returns it.
 * getQueryParams supplies the fixed parameter. Any successful response yields TRUE, and its
 * contents are ignored.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to mark a collection of notification id's as read.
 */
public class MarkNotificationAsReadRequest extends AbstractMspRequest<Boolean> implements MspPutJsonRequest<Boolean> {

	private static final NameValuePair QUERY_PARAMS = new BasicNameValuePair("status", "read");
	private static final String JSON_NOTIFICATION_IDS = "notificationIds";

	private final String putData;

	/**
	 * Ctor
	 *
	 * @param user_identity the current users identity
	 * @param notificationIds The notification ids to mark as read
	 */
	public MarkNotificationAsReadRequest(AbstractUserIdentity user_identity, String... notificationIds) {
		super(NikePlusService.NOTIFICATION_MARK_AS_READ.getUri(), user_identity);
		try {
			// For example, ids "a" and "b" give {"notificationIds":["a","b"]}. With no ids the
			// array is empty, and the request is still built.
			JSONArray notifications = new JSONArray(Arrays.asList(notificationIds));
			putData = new JSONObject().put(JSON_NOTIFICATION_IDS, notifications).toString();
		} catch (JSONException e) {
			// JSONException is rethrown as the unchecked ClientServiceException, so the
			// constructor declares no checked exception.
			throw new ClientServiceException("Error building put data json for MarkNotificationAsReadRequest", e);
		}
	}

	@Override
	protected Boolean handleSuccess(JSONObject response) {
		return Boolean.TRUE;
	}

	@Override
	public String getPutData() {
		return putData;
	}

	@Override
	public List<NameValuePair> getQueryParams() {
		// A new unmodifiable single-entry list is built on each call.
		return Collections.unmodifiableList(Arrays.asList(new NameValuePair[]{QUERY_PARAMS}));
	}
}
