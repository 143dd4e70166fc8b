/*
 * Gson-mapped interval record holding a unit string, a numeric interval amount, a type string such
 * as TYPE_DISTANCE or TYPE_SPEED, and a list of float samples. The no-argument constructor leaves
 * the strings null and the amount 0 for Gson to fill. The three-argument constructor starts with
 * an empty sample list, and addValue appends to it.
 */
package com.jalsalix.plusgps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Interval extends AbstractModel implements Serializable {

	private static final long serialVersionUID = -7929388539693705281L;
	
	public static final String TYPE_DISTANCE = "DISTANCE";
	
	public static final String TYPE_SPEED = "SPEED";
	
	public static final String UNIT_SECOND = "s";
	
	@SerializedName("intervalUnit")
	private String intervalUnit;
	
	/**
	 * Field name and JSON key differ: this is read and written as intervalMetric.
	 */
	@SerializedName("intervalMetric")
	private double intervalValue;
	
	@SerializedName("type")
	private String type;
	
	@SerializedName("values")
	private List<Float> values = new Vector<Float>();
	
	public Interval() {
		
	}
	
	public Interval(String intervalUnit, double intervalValue, String type) {
		super();
		this.intervalUnit = intervalUnit;
		this.intervalValue = intervalValue;
		this.type = type;
	}
	
	public String getIntervalUnit() {
		return intervalUnit;
	}
	
	public void setIntervalUnit(String intervalUnit) {
		this.intervalUnit = intervalUnit;
	}
	
	public double getIntervalValue() {
		return intervalValue;
	}
	
	public void setIntervalValue(double intervalValue) {
		this.intervalValue = intervalValue;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public List<Float> getValues() {
		return values;
	}
	
	public void setValues(List<Float> values) {
		this.values = values;
	}
	
	public void addValue(float value) {
		this.values.add(value);
	}
	
	
	

}
