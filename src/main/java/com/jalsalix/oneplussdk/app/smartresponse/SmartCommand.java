package com.jalsalix.oneplussdk.app.smartresponse;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class SmartCommand {

	private String type;
	private List<SmartFeatureResource> resources;

	/**
	 * SmartCommand object contains type and the resources.
	 *
	 * @param type	 	the type of command
	 * @param response 	the list of resources
	 */
	public SmartCommand(
			String type, 
			List<SmartFeatureResource> response) {
		
		Validate.notNull(type, "SmartCommand type cannot be null");		
		Validate.notNull(response, "SmartCommand resources cannot be null");
		this.type = type;		
		// The list is stored as given, not copied, so later changes made by the caller show
		// through getResources.
		this.resources = response;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Returns the stored list itself, so callers can change it.
	 */
	public List<SmartFeatureResource> getResources() {
		return resources;
	}
}
