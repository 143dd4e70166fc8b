/*
 * Names a share target by type in keyed parameters; targetId optionally adds an id and returns the
 * cast result for chaining.
 */
package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.KeyedParameters;

public class AuditShareTarget extends KeyedParameters {

	private static final String PARAM_TARGET_ID = "targetId";

	private static final String PARAM_TARGET_TYPE = "targetType";

	public AuditShareTarget(String targetType) {
		addParameter(PARAM_TARGET_TYPE, targetType);
	}

	public AuditShareTarget targetId(String targetId) {
		return (AuditShareTarget) addParameter(PARAM_TARGET_ID, targetId);
	}

}
