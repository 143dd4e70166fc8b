/*
 * Checks whether an email address belongs to an account by a GET with one email parameter. When
 * the nested User object in the response reports the address as existing, that object becomes a
 * Contact; otherwise the result is null.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEmailCheckRequest extends AbstractNslRequest<Contact> implements NslGetRequest<Contact> {

	private static final String PARAM_EMAIL = "email";

	private static final String JSON_USER = "User";
	private static final String JSON_EXISTS = "doesEmailExists";
	private static final String JSON_DISPLAY_NAME = "displayName";
	private static final String JSON_FIRST_NAME = "firstName";
	private static final String JSON_LAST_NAME = "lastName";
	private static final String JSON_EMAIL = "email";
	private static final String JSON_IMAGE_URL = "imageUrl";
	private static final String JSON_UPM_ID = "id";
	private static final String JSON_USER_NAME = "userName";

	public UserEmailCheckRequest(final AbstractUserIdentity searcher, final String email) {
		super(NikePlusService.USER_EMAIL_CHECK.getUri(), searcher, Collections.unmodifiableList(Arrays.<NameValuePair>asList(new BasicNameValuePair(PARAM_EMAIL, email))));
	}

	@Override
	protected Contact handleSuccess(final JSONObject response) throws JSONException {
		final Contact contact;
		// getJSONObject throws JSONException when the User key is missing, so a response without
		// it fails rather than returning null.
		final JSONObject user = response.getJSONObject(JSON_USER);
		// optBoolean gives false for a missing or non-boolean flag, so either case yields a null
		// contact.
		if (user.optBoolean(JSON_EXISTS)) {
			// Compared with the search results, the image URL sits in the sixth position where
			// search puts the thumbnail URL, the seventh position is null, and the last three are
			// null.
			contact = new Contact(user.optString(JSON_DISPLAY_NAME), user.optString(JSON_USER_NAME), user.optString(JSON_FIRST_NAME), user.optString(JSON_LAST_NAME),
			                      user.optString(JSON_EMAIL), user.optString(JSON_IMAGE_URL), null, user.optString(JSON_UPM_ID), null, null, null);
		}
		else {
			contact = null;
		}

		return contact;
	}
}
