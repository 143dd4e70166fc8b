package com.jalsalix.oneplussdk.app.smartresponse;

/**
 * SmartDataProvider interface for retrieving data to know
 * if it can return a specific response for a user request 
 * 
 */
public interface SmartDataProvider {
	/**
	 * Provide a data based on an specific Type
	 *
	 * @param type	type of data needs to be provided
	 * @return the corresponding data given the requested type
	 */
	Object provideDataByType(String type);
}
