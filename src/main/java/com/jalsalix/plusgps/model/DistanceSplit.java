/*
 * One split of an activity, stored through ORMLite as a table row with distance, duration, heart
 * rate, pace, coordinates and a "unit" column. The fastest-split flag, the pace difference and the
 * duration since the previous split have no @DatabaseField, so they live only in memory and are
 * filled through their setters.
 */
package com.jalsalix.plusgps.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class that holds information about a distance split, that is a portion of an activity.
 * 
 *
 */
@DatabaseTable
public class DistanceSplit extends AbstractModel implements Serializable{

	private static final long serialVersionUID = -2240133159504677374L;
	@DatabaseField
	private float distance;
	@DatabaseField
	private float duration;
	@DatabaseField
	private float heartRate;
	@DatabaseField
	private float pace;
	@DatabaseField
	private float latitude;
	@DatabaseField
	private float longitude;
	/**
	 * The unit distance is expressed in; it is stored in a column named "unit" and is the source
	 * unit for getDistanceValue.
	 */
	@DatabaseField(columnName = "unit")
	private Unit frequencyUnit;
	/**
	 * Defaults to false and is not persisted, so it reads false after a split is loaded from the
	 * database until set again.
	 */
	private boolean isFastestSplit;
	private float paceDiffFromPrevSplit;
	private float durationSincePrevSplit;

	/**
	 * ORMLite needs a no-arg constructor to build rows; all fields start at zero or null.
	 */
	public DistanceSplit(){
		
	}
	
	public DistanceSplit(float distance, float duration, float heartRate, float pace, Unit frequencyUnit){
		this.distance = distance;
		this.duration = duration;
		this.heartRate = heartRate;
		this.pace = pace;
		this.frequencyUnit = frequencyUnit;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public float getDistanceValue(Unit dstUnit) {
		// Converts the stored distance from frequencyUnit into dstUnit, so frequencyUnit must be
		// set before calling.
		return UnitValue.convert(frequencyUnit, distance, dstUnit);
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getDuration() {
		return duration;
	}
	
	public UnitValue getDurationUnitValue() {
		// Wraps the raw duration as milliseconds.
		return new UnitValue(Unit.ms, duration);
	}
	
	public void setDuration(float duration) {
		this.duration = duration;
	}
	public float getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(float heartRate) {
		this.heartRate = heartRate;
	}
	public float getPace() {
		return pace;
	}
	public void setPace(float pace) {
		this.pace = pace;
	}
	public void setSplitFrequencyUnit(Unit frequencyUnit) {
		this.frequencyUnit = frequencyUnit;
	}
	public Unit getSplitFrequencyUnit() {
		return frequencyUnit;
	}

	public float getLatitude() {
		return latitude;
	}
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setIsFastestSplit(boolean isFastestSplit) {
	    this.isFastestSplit = isFastestSplit;
	}

	public boolean getIsFastestSplit() {
	    return this.isFastestSplit;
	}

	public void setPaceDiffFromPrevSplit(float paceDiffFromPrevSplit) {
	    this.paceDiffFromPrevSplit = paceDiffFromPrevSplit;
	}

	public float getPaceDiffFromPrevSplit() {
	    return this.paceDiffFromPrevSplit;
	}

	public void setDurationSincePrevSplit(float durationSincePrevSplit) {
	    this.durationSincePrevSplit = durationSincePrevSplit;
	}

	public float getDurationSincePrevSplit() {
	    return this.durationSincePrevSplit;
	}

}
