/*
 * Fetches the current user's privacy settings and turns the response into a PrivacySettings object
 * that holds a global level and a location level. The superclass is given the service URI and the
 * user identity, and handleSuccess maps a successful JSON response to the result.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.oneplussdk.user.PrivacySettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get privacy settings request.
 */
public class GetPrivacySettingsRequest extends AbstractMspRequest<PrivacySettings> implements MspGetRequest<PrivacySettings> {

	private static final String JSON_PRIVACY_SETTINGS = "privacySettings";
	private static final String JSON_GLOBAL = "globalPrivacy";
	private static final String JSON_LOCATION = "location";

	/**
	 * Ctor
	 *
	 * @param user_identity the current users identity
	 */
	public GetPrivacySettingsRequest(AbstractUserIdentity user_identity) {
		super(NikePlusService.PROFILE_PRIVACY_SETTINGS.getUri(), user_identity);
	}

	@Override
	protected PrivacySettings handleSuccess(JSONObject response) throws JSONException {
		// getJSONObject throws JSONException if the privacySettings object is absent, so such a
		// response fails instead of yielding defaults.
		JSONObject privacySettings = response.getJSONObject(JSON_PRIVACY_SETTINGS);
		// Each value must match a PrivacyLevel constant name exactly, or valueOf throws
		// IllegalArgumentException. getString throws JSONException when either key is missing.
		return new PrivacySettings(PrivacyLevel.valueOf(privacySettings.getString(JSON_GLOBAL)), PrivacyLevel.valueOf(privacySettings.getString(JSON_LOCATION)));
	}
}
