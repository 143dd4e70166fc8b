/*
 * Sends a collection of email addresses and returns the accounts that match them as Contact
 * objects. The constructor wraps the emails in nested JSON and posts it as a single form field
 * named object, along with fixed query parameters. The response is handed to one shared
 * Deserialiser, whose deserialiseElement maps a single JSON element to a Contact. An element that
 * does not match yields null. No multipart parts are sent.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.oneplussdk.user.RelationshipStatus;
import com.jalsalix.oneplussdk.util.EnumUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Match email addresses provided the the account associated with the users identity.
 */
public class MatchFriendsRequest extends AbstractNslRequest<List<Contact>> implements NslPostRequest<List<Contact>> {

	/**
	 * A single instance serves every request; the shown Deserialiser keeps no per-request fields.
	 */
	private static final Deserialiser DESERIALISER = new Deserialiser();

	private static final String PARAM_OBJECT = "object";

	private static final String JSON_EMAIL_CHECK = "EmailCheck";
	private static final String JSON_EMAIL_ID_LIST = "emailIdList";
	private static final String JSON_ARRAY_OF_EMAILS = "java.lang.String";

	/**
	 * These parameters are the same for every match request, and the list is unmodifiable, so all
	 * instances can share it.
	 */
	private static final List<NameValuePair> QUERY_PARAMS = Collections.unmodifiableList(Arrays.asList(new NameValuePair[]{new BasicNameValuePair("returnPreference", "All"), new BasicNameValuePair("extended", "true"),
			new BasicNameValuePair("excludeNikeFriends", "false")}));

	private final List<NameValuePair> postData;

	/**
	 * Ctor
	 *
	 * @param user_identity the current users identity
	 * @param emails The email addresses of possible friends
	 */
	public MatchFriendsRequest(AbstractUserIdentity user_identity, Collection<String> emails) {
		super(NikePlusService.FRIEND_MATCH.getUri(), user_identity, QUERY_PARAMS);
		// Post data is built once here from the emails, and getPostData returns the same list each
		// time.
		postData = toPostData(emails);
	}

	@Override
	public List<NameValuePair> getPostData() {
		return postData;
	}

	@Override
	protected List<Contact> handleSuccess(JSONObject response) throws JSONException {
		return DESERIALISER.deserialise(response);
	}

	private static List<NameValuePair> toPostData(Collection<String> emails) {
		try {
			return Collections.unmodifiableList(Collections.singletonList((NameValuePair) new BasicNameValuePair(PARAM_OBJECT, new JSONObject().put(JSON_EMAIL_CHECK,
					new JSONObject().put(JSON_EMAIL_ID_LIST, new JSONObject().put(JSON_ARRAY_OF_EMAILS, new JSONArray(emails)))).toString())));
		} catch (JSONException e) {
			// JSONException is rethrown as the unchecked ClientServiceException, so the
			// constructor needs no throws clause.
			throw new ClientServiceException("Error building post data json for MatchFriendsRequest", e);
		}
	}


    /**
     * Multipart Data
     */
    @Override
    public List<MultipartContent> getMultipartData() {
        // Returns null because the emails travel as a form field, not as multipart content.
        return null;
    }

	private static final class Deserialiser extends AbstractNslPaginatedCollectionDeserialiser<Contact> {

		private static final String JSON_DOES_EMAIL_EXISTS = "doesEmailExists";

		private static final String JSON_USER_NAME = "userName";
		private static final String JSON_FIRST_NAME = "firstName";
		private static final String JSON_LAST_NAME = "lastName";
		private static final String JSON_EMAIL = "email";
		private static final String JSON_DISPLAY_NAME = "screenName";
		private static final String JSON_VISIBILITY = "visibility";

		private static final String JSON_THUMBNAIL_URL = "thumbnailUrl";
		private static final String JSON_IMAGE_URL = "imageUrl";
		private static final String JSON_UPM_ID = "userId";
		private static final String JSON_VIEWER_RELATIONSHIP = "viewerRelationship";
		private static final String JSON_STATUS = "status";

		@Override
		protected Contact deserialiseElement(JSONObject json) {
			String displayName = json.optString(JSON_DISPLAY_NAME);
			// optBoolean yields false when the key is missing or not a boolean, so such elements
			// count as non-matches.
			Boolean doesEmailExists = json.optBoolean(JSON_DOES_EMAIL_EXISTS);
			// An element becomes a Contact only when its screen name is non-blank and the email
			// exists; otherwise null is returned. Missing string fields become empty strings
			// through optString. The ninth argument is always null.
			return StringUtils.isNotBlank(displayName) && doesEmailExists ? new Contact(displayName, json.optString(JSON_USER_NAME), json.optString(JSON_FIRST_NAME),
					json.optString(JSON_LAST_NAME), json.optString(JSON_EMAIL), json.optString(JSON_THUMBNAIL_URL), json.optString(JSON_IMAGE_URL), json.optString(JSON_UPM_ID), null,
					EnumUtils.stringToEnum(PrivacyLevel.class, json.optString(JSON_VISIBILITY)), getRelationshipStatus(json)
			) : null;
		}

		private RelationshipStatus getRelationshipStatus(JSONObject json) {
			// viewerRelationship may be absent. The relationship status is then null rather than
			// an error.
			JSONObject jsonObject = json.optJSONObject(JSON_VIEWER_RELATIONSHIP);
			return jsonObject != null ? EnumUtils.stringToEnum(RelationshipStatus.class, jsonObject.optString(JSON_STATUS)) : null;
		}
	}
}
