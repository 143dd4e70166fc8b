package com.jalsalix.oneplussdk.net;

/**
 * Enum of possible client authentication scheme
 */
public enum ClientAuthentication {

	/**
	 * Reordering these constants changes their ordinal() and compareTo() results.
	 */
	CLIENT_ID,
	CLIENT_SECRET,
	NSL_APPLICATION_ID;
}
