/*
 * Indoor or outdoor run setting with int codes 0 and 1; fromInt returns null for any other code.
 */
package com.jalsalix.plusgps.model;

public enum RunLocation {
	
	OUTDOORS(0), INDOORS(1);
	
	public static RunLocation fromInt(int location)
	{
		RunLocation value = location == OUTDOORS.value() ? OUTDOORS : 
							location == INDOORS.value() ? INDOORS : null;
		return value;
	}
	
	
	private int value = 0;
	
	RunLocation(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
}
