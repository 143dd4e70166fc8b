/*
 * Immutable holder for a user's date format, distance unit, weight unit and day-of-week setting,
 * all strings that may be null.
 */
package com.jalsalix.shared.net.core.user.v2;

public class SitePreferences {

	public final String dateFormat;
	
	public final String distanceUnit;
	
	public final String weightUnit;
	
	public final String dayOfWeek;
	
	public SitePreferences(String dateFormat, String distanceUnit, 
			String weightUnit, String dayOfWeek) {
		this.dateFormat = dateFormat;
		this.distanceUnit = distanceUnit;
		this.weightUnit = weightUnit;
		this.dayOfWeek = dayOfWeek;
	}
	
}
