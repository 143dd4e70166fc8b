/*
 * Copies the values of a Trophy into final fields when built, so the item can sit in the profile
 * lists and be serialized. Each getter returns the value read at construction. The Calendar is
 * kept as returned by trophy.getDate().
 */
package com.jalsalix.plusgps.running.profile.model;

import com.jalsalix.oneplussdk.user.Trophy;

import java.io.Serializable;
import java.util.Calendar;

public class TrophyDataItem implements DataItem, Serializable {

	private static final long serialVersionUID = 1L;	

	private final String type;
	private final int value;
	private final int count;
	private final Calendar date;
	private final int fuelValue;
	private final int goalValue;
	

	/**
	 * trophy must be non-null; each of its values is read once here.
	 */
	public TrophyDataItem(Trophy trophy) {
		this.type = trophy.getType();
		this.value = trophy.getValue();
		this.count = trophy.getCount();
		this.date = trophy.getDate();
		this.fuelValue = trophy.getFuelValue();
		this.goalValue = trophy.getGoalValue();
	}

	public String getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
	
	public int getCount() {
		return count;
	}

	public Calendar getDate() {
		return date;
	}
	
	public int getFuelValue() {
		return fuelValue;
	}

	public int getGoalValue() {
		return goalValue;
	}
	
}
