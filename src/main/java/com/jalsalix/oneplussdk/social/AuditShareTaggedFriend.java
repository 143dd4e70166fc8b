/*
 * Wraps a single tagged friend's external user id as a keyed parameter.
 */
package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.KeyedParameters;

public class AuditShareTaggedFriend extends KeyedParameters {

	public AuditShareTaggedFriend(String externalUserId) {
		addParameter("externalUserId", externalUserId);

	}

}
