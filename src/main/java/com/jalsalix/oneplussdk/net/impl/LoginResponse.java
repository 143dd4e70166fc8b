package com.jalsalix.oneplussdk.net.impl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response from a login request.
 */
public class LoginResponse {

	private static final String JSON_ACCESS_TOKEN = "access_token";
	private static final String JSON_REFRESH_TOKEN = "refresh_token";
	private static final String JSON_USER = "User";
	/**
	 * The UPM id is the "id" field inside the "User" object, not at the top level.
	 */
	private static final String JSON_UPM_ID = "id";

	private final String accessToken;
	private final String refreshToken;
	private final String upmId;

	LoginResponse(JSONObject response) throws JSONException {
		// Any missing token or user id throws JSONException, so a partial response never yields a
		// LoginResponse.
		this(response.getString(JSON_ACCESS_TOKEN), response.getString(JSON_REFRESH_TOKEN), response.getJSONObject(JSON_USER).getString(JSON_UPM_ID));
	}

	/**
	 * Construct LoginResponse with provided accessToken, refreshToken and upmId
	 * @param accessToken an existing oauth access token
	 * @param refreshToken an existing oauth refresh token
	 * @param upmId an existing upm id
	 */
	public LoginResponse(String accessToken, String refreshToken, String upmId) {
		// No validation here, so callers restoring stored tokens may pass null values.
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.upmId = upmId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getUpmId() {
		return upmId;
	}

}
