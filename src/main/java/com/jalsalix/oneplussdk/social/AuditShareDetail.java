/*
 * Holds a shared entity's id and type as keyed parameters, with an optional shared data domain
 * type added by a chainable call.
 */
package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.KeyedParameters;

public class AuditShareDetail extends KeyedParameters {

	private static final String PARAM_KEY_ENTITY_TYPE = "entityType";

	private static final String PARAM_KEY_ENTITY_ID = "entityId";
	
	private static final String PARAM_KEY_DATA_DOMAIN_TYPE = "sharedDataDomainType";
	
	public AuditShareDetail(String entityId, String entityType) {
		addParameter(PARAM_KEY_ENTITY_ID, entityId);
		addParameter(PARAM_KEY_ENTITY_TYPE, entityType);
	}
	
	public AuditShareDetail sharedDataDomainType(String sharedDataDomainType) {
		// Casts addParameter's result back to this type so callers can keep chaining.
		return (AuditShareDetail) addParameter(PARAM_KEY_DATA_DOMAIN_TYPE, sharedDataDomainType);
	}

}
