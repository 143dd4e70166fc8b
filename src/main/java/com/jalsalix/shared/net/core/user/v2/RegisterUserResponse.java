/*
 * Immutable result of a registration call, holding the token fields, pin and returned User.
 * Instances come only from the nested Builder, since the constructor is private.
 */
package com.jalsalix.shared.net.core.user.v2;

public class RegisterUserResponse {

	public final String accessToken;
	
	/**
	 * Kept as text exactly as received, not converted to a number or a duration.
	 */
	public final String expiresIn;
	
	public final String refreshToken;
	
	public final String pin;

	public final User user;
	
	private RegisterUserResponse(String accessToken,
			String expiresIn, String refreshToken, String pin, User user) {
		super();
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.refreshToken = refreshToken;
		this.pin = pin;
		this.user = user;
	}

	/**
	 * Setters return the builder for chaining. build() checks nothing, so any field never set is
	 * null in the result, and the builder keeps its values for further builds.
	 */
	public static class Builder {
		private String accessToken;
		
		private String expiresIn;
		
		private String refreshToken;

		private String pin;
		
		private User user;
		
		public Builder setAccessToken(String accessToken) {
			this.accessToken = accessToken;
			return this;
		}

		public Builder setExpiresIn(String expiresIn) {
			this.expiresIn = expiresIn;
			return this;
		}

		public Builder setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
			return this;
		}

		public Builder setPin(String pin) {
			this.pin = pin;
			return this;
		}

		public Builder setUser(User user) {
			this.user = user;
			return this;
		}

		public RegisterUserResponse build() {
			return new RegisterUserResponse(accessToken, expiresIn, refreshToken, pin, user);
		}
	}
	
}
