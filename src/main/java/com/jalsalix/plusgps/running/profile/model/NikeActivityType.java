/*
 * Activity kinds, each carrying a code string such as NPLUSTRG for TRAINING, held in a public
 * mutable field.
 */
package com.jalsalix.plusgps.running.profile.model;

public enum NikeActivityType {
	
	RUNNING("RUNNING"),
	FUELBAND("FUELBAND"), 
	BASKETBALL("NPLUSBASKETBALL"),
	TRAINING("NPLUSTRG"),
	KINECT("NPLUSKINECTTRG");
	
	
	public String code;
	
	NikeActivityType(String code) {
		this.code = code;
		
	}
}
