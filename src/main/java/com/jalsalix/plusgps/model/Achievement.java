/*
 * Serializable value object for an achievement: name, date, a numeric value with an optional unit,
 * a metric type code, and optional code, game name and distance. When no unit is set, getUnit
 * infers one from metricType, and getUnitValue pairs it with value. updateFrom copies every field
 * except name from another instance.
 */
package com.jalsalix.plusgps.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * Class that holds information about achievements created by the user.
 * When converting it to a string, it returns the achievement name.
 * 
 *
 */
public class Achievement implements Serializable {
	
	//TODO: If we add some new field we should update the serialVersionUID
	private static final long serialVersionUID = -3123876873886288704L;
	
	private Date date;
	private String name;
	private String metricType;
	private float value;
	/**
	 * Null until setUnit or setUnitValue is called; until then getUnit derives the unit from
	 * metricType.
	 */
	private Unit unit;
	private String code;
	private String gameName;
	private float distance;
	
	public Achievement(Date date, String name, float value, String metricType, 
	                   String gameName, float distance) {
		this.date = date;
		this.name = name;
		this.value = value;
		this.metricType = metricType;
		this.setGameName(gameName);
		this.setDistance(distance);
	}
	
	public Achievement(Date date, String name, float value, String metricType) {
		this.date = date;
		this.name = name;
		this.value = value;
		this.metricType = metricType;
	}
	
	public Achievement(String code, Date date, String name, float value, String metricType) {
		this.code = code;
		this.date = date;
		this.name = name;
		this.value = value;
		this.metricType = metricType;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public String getSimpleName() {
		// "Level.One" becomes "level_one"; Locale.ENGLISH keeps the lower-casing independent of
		// the device locale.
		return name.replace(".", "_").toLowerCase(Locale.ENGLISH);
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
	}

	Unit getUnit() {
		if (unit == null) {
			// A distance metric defaults to km and every other metric to ms; metricType must be
			// non-null whenever unit is unset.
			return (metricType.equals(AchievementTypes.METRIC_TYPE_DISTANCE.code)?  Unit.km : Unit.ms);
		}
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public UnitValue getUnitValue() {
		return new UnitValue(getUnit(), getValue());
	}
	
	public void setUnitValue(UnitValue uValue) {
		this.unit = uValue.unit;
		this.value = uValue.value;
	}

    public String getMetricType() {
        return metricType;
    }

    public void setMetricType(String metricType) {
        this.metricType = metricType;
    }
    
    @Override
    public String toString() {
    	return name;
    }
    
    public void updateFrom(Achievement aux) {
    	setValue(aux.getValue());
    	// Overwrites value again and sets unit to aux's effective unit, so after an update this
    	// instance's unit is explicit even if aux's was inferred.
    	setUnitValue(aux.getUnitValue());
    	setCode(aux.getCode());
    	setDate(aux.getDate());
    	setMetricType(aux.getMetricType());
    	setGameName(aux.getGameName());
    	setDistance(aux.getDistance());
	}

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
