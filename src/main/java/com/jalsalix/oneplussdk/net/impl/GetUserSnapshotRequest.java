package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.json.ProfileParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.user.Profile;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get a user snapshot for the supplied upm id.
 */
public class GetUserSnapshotRequest extends AbstractMspRequest<Profile> implements MspGetRequest<Profile> {

	private static final String PARAM_USER_UPMID = "userUpmid";

	/**
	 * Ctor
	 *
	 * @param user_identity the current users identity
	 * @param upmId the upm id for the user that this request will retrieve a user snapshot for
	 */
	public GetUserSnapshotRequest(AbstractUserIdentity user_identity, String upmId) {
		// The identity is the caller, and upmId names the user whose snapshot is fetched, sent as
		// the userUpmid query parameter. This list is fixed-size but not wrapped as unmodifiable.
		super(NikePlusService.USER_SNAPSHOT.getUri(), user_identity, Arrays.asList(new NameValuePair[]{new BasicNameValuePair(PARAM_USER_UPMID, upmId)}));
	}

	@Override
	public Profile handleSuccess(JSONObject response) throws JSONException {
		// Same parsing as GetProfileRequest.
		return ProfileParser.toProfile(response);
	}
}
