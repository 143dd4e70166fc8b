/*
 * Runs a paged user search as a GET with three query parameters and converts the paginated
 * response into contacts. A single shared deserialiser maps each result element. It returns null
 * for elements without a usable display name and reads privacy and relationship values through
 * enum lookups.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;
import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.oneplussdk.user.RelationshipStatus;
import com.jalsalix.oneplussdk.util.EnumUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUsersRequest extends AbstractNslRequest<List<Contact>> implements NslGetRequest<List<Contact>> {

	private static final String PARAM_SEARCH = "searchstring";
	private static final String PARAM_START_INDEX = "startIndex";
	private static final String PARAM_COUNT = "count";

	/**
	 * Created once and shared by every search request of this class.
	 */
	private static final FoundFriendDeserialiser FOUND_FRIEND_DESERIALISER = new FoundFriendDeserialiser();

	public SearchUsersRequest(final AbstractUserIdentity searcher, final String searchString, final int startIndex, final int count) {
		// Start index and count are sent as decimal strings, e.g. startIndex 20 and count 10
		// become "20" and "10"; the list is unmodifiable, so the query cannot be changed through
		// it after construction.
		super(NikePlusService.USER_SEARCH.getUri(), searcher, Collections.unmodifiableList(Arrays.<NameValuePair>asList(new BasicNameValuePair(PARAM_SEARCH, searchString),
		                                                                                                    new BasicNameValuePair(PARAM_START_INDEX, String.valueOf(startIndex)),
		                                                                                                    new BasicNameValuePair(PARAM_COUNT, String.valueOf(count)))));
	}

	@Override
	protected List<Contact> handleSuccess(final JSONObject response) throws JSONException {
		return FOUND_FRIEND_DESERIALISER.deserialise(response);
	}

	private static final class FoundFriendDeserialiser extends AbstractNslPaginatedCollectionDeserialiser<Contact> {

		private static final String JSON_DISPLAY_NAME = "displayName";
		private static final String JSON_FIRST_NAME = "firstName";
		private static final String JSON_LAST_NAME = "lastName";
		private static final String JSON_THUMBNAIL_URL = "thumbnailUrl";
		private static final String JSON_IMAGE_URL = "imageUrl";
		private static final String JSON_UPM_ID = "id";
		private static final String JSON_USER_NAME = "userName";
		private static final String JSON_VIEWER_RELATIONSHIP = "viewerRelationship";
		private static final String JSON_VISIBILITY = "visibility";
		private static final String JSON_STATUS = "status";

		@Override
		protected Contact deserialiseElement(final JSONObject element) {
			final Contact result;
			// optString yields an empty string for a missing key, so a missing, empty or
			// whitespace-only display name makes the element null rather than a Contact.
			final String displayName = element.optString(JSON_DISPLAY_NAME);
			if (StringUtils.isNotBlank(displayName)) {
				// The ninth argument is always null here, and every other missing string key
				// arrives as an empty string rather than null.
				result = new Contact(displayName,
				                     element.optString(JSON_USER_NAME),
				                     element.optString(JSON_FIRST_NAME),
				                     element.optString(JSON_LAST_NAME),
				                     null, // no email in search results
				                     element.optString(JSON_THUMBNAIL_URL),
				                     element.optString(JSON_IMAGE_URL),
				                     element.optString(JSON_UPM_ID),
				                     null,
				                     EnumUtils.stringToEnum(PrivacyLevel.class, element.optString(JSON_VISIBILITY)),
				                     getRelationshipStatus(element));
			}
			else {
				result = null;
			}

			return result;
		}

		private RelationshipStatus getRelationshipStatus(final JSONObject element) {
			final RelationshipStatus relationshipStatus;
			// optJSONObject returns null both when the key is absent and when its value is not an
			// object, so either case leaves the relationship status null.
			final JSONObject relationshipInfo = element.optJSONObject(JSON_VIEWER_RELATIONSHIP);
			if (relationshipInfo != null) {
				// The status string goes to EnumUtils as read; a missing status key passes an
				// empty string.
				relationshipStatus = EnumUtils.stringToEnum(RelationshipStatus.class, relationshipInfo.optString(JSON_STATUS));
			}
			else {
				relationshipStatus = null;
			}

			return relationshipStatus;
		}
	}
}
