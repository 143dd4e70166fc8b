/*
 * Fetches the current user's profile snapshot and passes the whole JSON response to ProfileParser
 * to build a Profile.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.json.ProfileParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.user.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the users profile request.
 */
public class GetProfileRequest extends AbstractMspRequest<Profile> implements MspGetRequest<Profile> {

	/**
	 * Ctor
	 *
	 * @param user_identity the current users identity
	 */
	public GetProfileRequest(AbstractUserIdentity user_identity) {
		super(NikePlusService.PROFILE_SNAPSHOT.getUri(), user_identity);
	}

	@Override
	public Profile handleSuccess(JSONObject response) throws JSONException {
		return ProfileParser.toProfile(response);
	}

	/**
	 * Marks this request as locale aware. GetUserSnapshotRequest parses the same Profile shape but
	 * does not override this.
	 */
	@Override
	public boolean isLocaleAware() {
		return true;
	}
}
