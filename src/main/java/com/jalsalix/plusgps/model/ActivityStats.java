package com.jalsalix.plusgps.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Lifetime fuel of one activity type ("running", "fuelband" ...) in the profile stats.
 */
@DatabaseTable
public class ActivityStats extends AbstractModel {

    private static final long serialVersionUID = -2164930125186573411L;

    @DatabaseField
    private String type;

    @DatabaseField
    private int value;

    /** Empty constructor for ORMLite */
    public ActivityStats() {
    }

    public ActivityStats(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
