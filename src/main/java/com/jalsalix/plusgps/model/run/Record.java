/*
 * Represents one personal-best entry: a name taken from an achievement code, a value in its own
 * unit and, for fixed-distance records, the distance it covers, optionally linked to the run and
 * date that set it. The annotated fields are ORMLite columns, and run is stored as a foreign
 * reference that is not refreshed on load. Callers read the value in any unit through in, check
 * isOverMinimum before showing it, and map the name to a tracking label through the static
 * trackNames table.
 */
package com.jalsalix.plusgps.model.run;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Record extends AbstractModel implements Serializable{
	
	private static final long serialVersionUID = 4853654013070192018L;

	@DatabaseField
	private String name;
	
	@DatabaseField
	private Unit unit;

	@DatabaseField
	private float value;
	
	@DatabaseField(canBeNull = true)
	private Unit distanceUnit;
	
	@DatabaseField(canBeNull = true)
	private float distanceValue;
	
	/**
	 * With foreignAutoRefresh false, a loaded Record's run has only its id filled until it is
	 * refreshed separately.
	 */
	@DatabaseField(canBeNull = true, foreign=true, foreignAutoRefresh=false)
	private Run run;

	/**
	 * Maps achievement code to tracking label; it is filled once in the static block and read by
	 * getTrackName, which returns null for any other name.
	 */
	private static final HashMap<String, String> trackNames = new HashMap<String, String>();
	
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date date;
		
	public Record() {
		
	}
		
	public Record(RunningAchievements key, Unit unit, float value ) {
		this( key.code, unit, value );
	}

	public Record(RunningAchievements key, Unit unit, float value, Unit distanceUnit, float distanceValue ) {
		this( key.code, unit, value, distanceUnit, distanceValue );
	}

	public Record(String name, Unit unit, float value ) {
		this.name = name;
		this.unit = unit;
		this.value = value;
	}
	
	/**
	 * run must be non-null, because the date is copied from run.getDate() at construction.
	 */
	public Record(String name, Unit unit, float value, Run run ) {
		this.name = name;
		this.unit = unit;
		this.value = value;
		this.run = run;
		this.date = run.getDate();
	}

	public Record(String name, Unit unit, float value, Unit distanceUnit, float distanceValue ) {
		this.name = name;
		this.unit = unit;
		this.value = value;
		this.distanceUnit = distanceUnit;
		this.distanceValue = distanceValue;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Unit getUnit() {
		return unit;
	}
	
	public void setUnit(Unit unit) {
		this.unit = unit;
	}
	
	public float getValue() {
		return value;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
	
	/**
	 * Converts the stored value from this record's unit to the requested one through
	 * UnitValue.convert.
	 */
	public float in(Unit unit) {
		return UnitValue.convert(this.unit, this.value, unit);
	}
	
	/**
	 * Strips the prefix, turns dots into underscores and lowercases the result: "RUNNING.AGG.A.B"
	 * becomes "a_b" and "PR.C.D" becomes "c_d". Any name containing "RUNNING" anywhere takes the
	 * first branch.
	 */
	public String getSimpleName() {
		return name.contains("RUNNING") ? name.replace("RUNNING.AGG.", "").replace(".","_").toLowerCase(Locale.ENGLISH) :
			name.replace("PR.","").replace(".","_").toLowerCase(Locale.ENGLISH);
	}
	
	public Unit getDistanceUnit() {
		return distanceUnit;
	}
	
	public float getDistanceValue() {
		return distanceValue;
	}
	
	public void setDistanceUnit(Unit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	
	public void setDistanceValue(float distanceValue) {
		this.distanceValue = distanceValue;
	}
	
	public UnitValue getDistanceUnitValue(){
		return new UnitValue(distanceUnit, distanceValue);
	}
	
	public Run getRun() {
		return run;
	}
	
	public void setRun(Run run) {
		this.run = run;
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate( Date date ) {
		this.date = date;
	}
	
	/**
	 * A time record needs at least one whole second after flooring: 999 ms floors to 0 and fails,
	 * while 1500 ms floors to 1 and passes. A record in any other unit needs a value of at least
	 * 0.01, so 0.005 km fails.
	 */
	public boolean isOverMinimum() {
		boolean isOverMinimum = true;
		if(this.unit == Unit.ms){
			//floor in seconds
			double floor = Math.floor(this.in(Unit.s));
			isOverMinimum = ( floor > 0 );
		}else{
			isOverMinimum = ( this.value >= 0.01f);
		}
		return isOverMinimum;
	}
	
	public String getTrackName() {
		return trackNames.get(name);
	}
	
	static {
		trackNames.put(RunningAchievements.RUNNING_AGG_FASTEST_10K.code, "records>fastest10K");
		trackNames.put(RunningAchievements.RUNNING_AGG_FASTEST_1K.code, "records>fastest1K");
		trackNames.put(RunningAchievements.RUNNING_AGG_FASTEST_5K.code, "records>fastest5K");
		trackNames.put(RunningAchievements.RUNNING_AGG_FASTEST_MILE.code, "records>fastest1Mile");
		trackNames.put(RunningAchievements.RUNNING_AGG_FURTHEST.code, "records>farthest");
		trackNames.put(RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code, "records>longest");
		trackNames.put(RunningAchievements.PR_HALF_MARATHON.code, "records>fastestHalfMarathon");
		trackNames.put(RunningAchievements.PR_FIRST_MARATHON.code, "records>fastestMarathon");	
	}
}
