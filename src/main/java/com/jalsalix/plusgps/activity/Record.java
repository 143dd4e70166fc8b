/*
 * Mutable holder for what a record or achievement tile displays, filled through setters and read
 * back through matching getters, with no checks and no derived state.
 */
package com.jalsalix.plusgps.activity;

import com.jalsalix.plusgps.model.UnitValue;

/**
 * What a record or achievement tile shows: title, description, icon and value, with the
 * achievement's short name, full name and metric type.
 */
public class Record {

    /**
     * Unset fields read as null, and icon reads as 0.
     */
    private String title;
    private String description;
    private int icon;
    private UnitValue value;
    private String name;
    private String fullName;
    private String recordType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public UnitValue getValue() {
        return value;
    }

    /**
     * Stores the reference passed in, so later changes to that UnitValue show through getValue.
     */
    public void setValue(UnitValue value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getRecordType() {
        return recordType;
    }

    /**
     * Plain text, not checked against any set of known types.
     */
    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
