/*
 * Result of each AutoCal.update call: nothing, a rejected segment, or a stored one.
 */
package com.telnonex.location;

public enum AutocalState {
	AUTOCAL_NONE(0), AUTOCAL_FAIL(1), AUTOCAL_CREATE(2);

	private static AutocalState[] cachedValues = null;
	private final int code;

	private AutocalState(int code) {
		this.code = code;
	}
	
}
