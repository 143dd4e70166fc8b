/*
 * Holds one personal-best record: its kind, a value with a unit, a timestamp and a run id. Records
 * are built directly or through the constructBest factories. These map an achievement code string
 * to a BestType through a static table filled once at class load. The float factory attaches the
 * unit implied by the BestType's UnitType, while the UnitValue factory keeps whatever unit the
 * caller supplied. Codes absent from the table make both factories throw rather than return a
 * record.
 */
package com.jalsalix.plusgps.running.profile.model;

import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.util.HashMap;

public class PersonalBestsDataItem implements DataItem {

	private static final String TAG = PersonalBestsDataItem.class.getSimpleName();

	/**
	 * Maps nine RunningAchievements codes to their BestType. Lookups are exact string matches, and
	 * only the static block below adds entries.
	 */
	private static HashMap<String, PersonalBestsDataItem.BestType> typeConversion = new HashMap<String, PersonalBestsDataItem.BestType>();
	static {
	        typeConversion.put(RunningAchievements.RUNNING_AGG_FASTEST_10K.code, PersonalBestsDataItem.BestType.FASTEST_10K);
	        typeConversion.put(RunningAchievements.RUNNING_AGG_FASTEST_1K.code, PersonalBestsDataItem.BestType.FASTEST_1K);
	        typeConversion.put(RunningAchievements.RUNNING_AGG_FASTEST_5K.code, PersonalBestsDataItem.BestType.FASTEST_5K);
	        typeConversion.put(RunningAchievements.RUNNING_AGG_FASTEST_MILE.code, PersonalBestsDataItem.BestType.FASTEST_MILE);
	        typeConversion.put(RunningAchievements.RUNNING_AGG_FURTHEST.code, PersonalBestsDataItem.BestType.FURTHEST);
	        typeConversion.put(RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code, PersonalBestsDataItem.BestType.LONGEST_DURATION);
	        typeConversion.put(RunningAchievements.PR_HALF_MARATHON.code, PersonalBestsDataItem.BestType.FASTEST_HALF_MARATHON);
	        // The first-marathon code is the one that yields FASTEST_MARATHON.
	        typeConversion.put(RunningAchievements.PR_FIRST_MARATHON.code, PersonalBestsDataItem.BestType.FASTEST_MARATHON);
	        typeConversion.put(RunningAchievements.RUNNING_AGG_MOST_CALORIES_BURNT.code, PersonalBestsDataItem.BestType.BEST_CALORIES_BURNED);
	}

	/**
	 * Throws NullPointerException with the unmatched code in its message, so callers never receive
	 * a null type.
	 */
	private static PersonalBestsDataItem.BestType getBestType(String type) {
        PersonalBestsDataItem.BestType bt = typeConversion.get(type);
        if (null == bt) {
                throw new NullPointerException("PersonalBestsDataItem type '" + type + "' was not found as a BestType");
        }
        return bt;
    }

	/**
	 * The raw value is read in the default unit of the type's UnitType. For example, a FURTHEST
	 * code with 12.5 becomes 12.5 Unit.km, a time type is taken in Unit.ms, and calories in
	 * Unit.cal.
	 */
	public static PersonalBestsDataItem constructBest(String type, float value, long timestamp, int runId) {
        PersonalBestsDataItem.BestType bt = PersonalBestsDataItem.getBestType(type);

        UnitValue uValue = new UnitValue(bt.unitType.defaultUnit, value);

        return new PersonalBestsDataItem(bt, uValue, timestamp, runId);
	}

	/**
	 * Unlike the float overload, no unit is imposed, so the value keeps whatever unit it already
	 * carries.
	 */
	public static PersonalBestsDataItem constructBest(String type, UnitValue value, long timestamp, int runId) {
        PersonalBestsDataItem.BestType bt = PersonalBestsDataItem.getBestType(type);
        return new PersonalBestsDataItem(bt, value, timestamp, runId);
	}

	private PersonalBestsDataItem.BestType type;
	private UnitValue value;
	private long timestamp;
	private int runId;
	
	public PersonalBestsDataItem(PersonalBestsDataItem.BestType type, UnitValue value, long timestamp, int runId) {
		
		this.type = type;
		this.value = value;
		this.timestamp = timestamp;
		this.runId = runId;
		
	}

	public PersonalBestsDataItem.BestType getType() {
		return this.type;
	}
	
	public UnitValue getValue() {
		return this.value;
	}
			
	public long getTimestamp() {
		return timestamp;
	}
	
	public int getRunId() {
		return runId;
	}
	
	/**
	 * Each kind names the UnitType that the float factory uses to choose a unit for raw values.
	 */
	public static enum BestType {
		FASTEST_10K(UnitType.TIME),
		FASTEST_1K(UnitType.TIME),
		FASTEST_5K(UnitType.TIME),
		FASTEST_MILE(UnitType.TIME),
		FURTHEST(UnitType.DISTANCE),
		LONGEST_DURATION(UnitType.TIME),
		FASTEST_HALF_MARATHON(UnitType.TIME),
		FASTEST_MARATHON(UnitType.TIME),
		BEST_CALORIES_BURNED(UnitType.ENERGY);
		
	
	
		public UnitType unitType;
		
		BestType(UnitType unitType) {
	        this.unitType = unitType;
	    }
	}
	
	/**
	 * Groups units by measured quantity; defaultUnit is the unit a raw float is assumed to be in.
	 */
	public static enum UnitType {
	    TIME(Unit.ms), DISTANCE(Unit.km), SPEED(Unit.mph), ENERGY(Unit.cal);
	    public Unit defaultUnit;
	    
	    UnitType(Unit defaultUnit) {
	        this.defaultUnit = defaultUnit;
	    }
	}
	
}
