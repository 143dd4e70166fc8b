package com.jalsalix.oneplussdk.net;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The authentication token and refresh token for a user.  This represents a user
 * that has been authenticated against.
 */
public class AuthenticationTicket {

	private final String accessToken;
	private final String refreshToken;

	/**
	 * constructs a authenticated ticket object with the access token and the refresh token
	 * @param accessToken to authenticate against the web service
	 * @param refreshToken refresh authentication ticket
	 */
	public AuthenticationTicket(String accessToken, String refreshToken) {
		// Both tokens are required. Validate throws NullPointerException for null and
		// IllegalArgumentException for blank.
		Validate.notBlank(accessToken, "Access Token must not be blank");
		Validate.notBlank(refreshToken, "Refresh Token must not be blank");

		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	/**
	 * gets the access token
	 * @return the access token
	 */
	public String getAccessToken() {
		return this.accessToken;
	}

	/**
	 * gets the refresh token
	 * @return the refresh token
	 */
	public String getRefreshToken() {
		return this.refreshToken;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder();

		builder.append(this.accessToken);
		builder.append(this.refreshToken);

		return builder.toHashCode();
	}

	/**
	 * Value equality on both tokens. refreshAuthenticationTicket relies on it to tell whether
	 * another thread already swapped the ticket.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEquals = this == obj;

		if (!isEquals && obj instanceof AuthenticationTicket) {
			AuthenticationTicket that = (AuthenticationTicket) obj;

			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.accessToken, that.accessToken);
			builder.append(this.refreshToken, that.refreshToken);

			isEquals = builder.isEquals();
		}

		return isEquals;
	}
}
