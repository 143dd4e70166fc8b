/*
 * Declares getters and setters for an access token and a refresh token.
 */
package com.jalsalix.plusgps.nsl;

public interface NikeServicePreference {
	String getAccessToken();
	String getRefreshToken();
	void setAccessToken(String token);
	void setRefreshToken(String token);
}
