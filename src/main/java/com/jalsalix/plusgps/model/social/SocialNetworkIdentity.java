package com.jalsalix.plusgps.model.social;

import android.text.TextUtils;

/**
 * This class represents a single user's connection to a single social network
 */
public class SocialNetworkIdentity {
	
	/**
	 * Fixed at construction; there are no setters.
	 */
	private SocialNetwork socialNetwork;
	
	private String token;
	
	public SocialNetworkIdentity(SocialNetwork network, String token) {
		this.socialNetwork = network;
		this.token = token;
	}
	
	/**
	 * Whether or not the user is connected to the current social network
	 */
	public boolean isConnected() {
		// Null and empty tokens both count as not connected.
		return !TextUtils.isEmpty(token);
	}
	
	public String getToken() {
		return token;
	}
	
	public SocialNetwork getSocialNetwork() {
		return socialNetwork;
	}
}
