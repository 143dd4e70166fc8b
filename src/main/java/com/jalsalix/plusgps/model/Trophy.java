/*
 * Stores one trophy as an ORMLite row: each of the six annotated fields is a column. The fields
 * are filled either by ORMLite through the empty constructor or by the six-argument constructor,
 * and the class offers no setters afterwards. The row id, hashing and equality come from
 * AbstractModel.
 */
package com.jalsalix.plusgps.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A trophy of the profile stats, as the profile summary gives it.
 */
@DatabaseTable
public class Trophy extends AbstractModel {

    private static final long serialVersionUID = 3312896213405538150L;

    @DatabaseField
    private String type;

    @DatabaseField
    private Date date;

    @DatabaseField
    private int fuelValue;

    @DatabaseField
    private int goalValue;

    @DatabaseField
    private int count;

    @DatabaseField
    private int value;

    /** Empty constructor for ORMLite */
    public Trophy() {
    }

    /**
     * Arguments come in the order type, value, count, date, fuel, goal, which differs from the
     * field order, so callers must follow this signature rather than the field layout.
     */
    public Trophy(String type, int value, int count, Date date, int fuelValue, int goalValue) {
        this.type = type;
        this.value = value;
        this.count = count;
        this.date = date;
        this.fuelValue = fuelValue;
        this.goalValue = goalValue;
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

    public Date getDate() {
        return date;
    }

    public int getFuelValue() {
        return fuelValue;
    }

    public int getGoalValue() {
        return goalValue;
    }
}
