/*
 * Gender choices with fixed int codes; fromInt maps 0, 1 or 2 back to a constant and returns null
 * for any other code.
 */
package com.jalsalix.plusgps.model;

public enum Gender {
	MALE(0), FEMALE(1), NO_GENDER(2);
	
	public static Gender fromInt(int gender)
	{
		Gender value = gender == MALE.intValue() ? MALE : 
			gender == FEMALE.intValue() ? FEMALE :
			gender == NO_GENDER.intValue() ? NO_GENDER : null;
		return value;
	}
	
	private int value;
	
	Gender(int value) {
		this.value = value;
	}
	
	public int intValue() {
		return value;
	}

}
