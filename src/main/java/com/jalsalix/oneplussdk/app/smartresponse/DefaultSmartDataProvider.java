package com.jalsalix.oneplussdk.app.smartresponse;

import java.util.Date;

import org.apache.commons.lang3.Validate;

/**
 * DefaultSmartDataProvider is a default implementation of SmartDataProvider.
 * 
 */
class DefaultSmartDataProvider implements SmartDataProvider {

	private LocationService locationService;
	
	public DefaultSmartDataProvider(LocationService locationService) {
		this.locationService = locationService;	
		Validate.notNull(locationService, "locationService cannot be null");
	}
	
	/**
	 * Provide Data based on the provided rule Type.
	 * If the rule Type is not the current date or the current location type, 
	 * then the Date Provider will return null object
	 *  
	 * @return Object of data
	 */
	@Override
	public Object provideDataByType(String ruleType) {
		Validate.notNull(ruleType, "ruleType cannot be null");
		// Whitespace-only types are rejected, not only null and empty ones.
		Validate.isTrue(ruleType.trim().length() > 0,"ruleType cannot be null");
		
		// A new Date is created on every call, so each evaluation sees the time of the call. Any
		// type other than these two keys yields null rather than an error.
		return (ruleType.equals(InDateRangeSpecification.CURRENT_DATE)) ? new Date() : 
				(ruleType.equals(GeoLocationSpecification.CURRENT_LOCATION)) ? locationService.getCurrentLocation() : null;
	}
}
