/*
 * Defines one row of the location_debug table: a single position reading tied to a recording, with
 * its accuracy, signal and speed values. ORMLite fills rows through the no-argument constructor
 * and the annotated fields, while application code builds them with the full constructor and reads
 * them back only through getters, since there are no setters.
 */
package com.jalsalix.plusgps.dataaccess;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;

@DatabaseTable(tableName = "location_debug")
public class LocationDebugEntity extends AbstractModel
{
    /**
     * ORMLite stores enum fields by constant name by default, so renaming a constant would leave
     * existing rows unreadable.
     */
    public enum ReadingType
    {
        FP, LS
    }


    /**
     * Groups debug readings under one recording; nothing here checks that the recording exists.
     */
    @DatabaseField
    private long recordingId;

    @DatabaseField
    private ReadingType type;

    /**
     * time and sampleTime are both long and sit next to each other in the constructor, so swapping
     * the two arguments still compiles.
     */
    @DatabaseField
    private long time;

    @DatabaseField
    private long sampleTime;

    @DatabaseField
    private float ele;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lon;

    /**
     * Tells whether the matching accuracy column holds a real value; the accuracy double is stored
     * either way, with whatever the caller passed.
     */
    @DatabaseField
    private boolean hasHAccuracy;

    @DatabaseField
    private boolean hasVAccuracy;

    @DatabaseField
    private double horizontalAccuracy;

    @DatabaseField
    private double verticalAccuracy;

    @DatabaseField
    private double gpsSignalStrength;

    @DatabaseField
    private double gpsSignalStrengthLoc;

    @DatabaseField
    private double speedMetersPerSec;


    // No-argument constructor for ormlite.
    @SuppressWarnings("unused")
    public LocationDebugEntity()
    {
    }


    /**
     * Each accuracy flag comes right before its value (hasHAccuracy, horizontalAccuracy,
     * hasVAccuracy, verticalAccuracy), unlike the field order, so callers must pass the pairs in
     * that sequence.
     */
    public LocationDebugEntity(long recordingId,
                               ReadingType type,
                               long time,
                               long sampleTime,
                               float ele,
                               double lat,
                               double lon,
                               boolean hasHAccuracy,
                               double horizontalAccuracy,
                               boolean hasVAccuracy,
                               double verticalAccuracy,
                               double gpsSignalStrength,
                               double gpsSignalStrengthLoc,
                               double speedMetersPerSec)
    {
        this.recordingId = recordingId;
        this.type = type;
        this.time = time;
        this.sampleTime = sampleTime;
        this.ele = ele;
        this.lat = lat;
        this.lon = lon;
        this.hasHAccuracy = hasHAccuracy;
        this.hasVAccuracy = hasVAccuracy;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.gpsSignalStrength = gpsSignalStrength;
        this.gpsSignalStrengthLoc = gpsSignalStrengthLoc;
        this.speedMetersPerSec = speedMetersPerSec;
    }

    public long getRecordingId()
    {
        return recordingId;
    }

    public ReadingType getType()
    {
        return type;
    }

    public long getTime()
    {
        return time;
    }

    public float getEle()
    {
        return ele;
    }

    public double getLat()
    {
        return lat;
    }

    public double getLon()
    {
        return lon;
    }

    public boolean isHasHAccuracy()
    {
        return hasHAccuracy;
    }

    public boolean isHasVAccuracy()
    {
        return hasVAccuracy;
    }

    public double getHorizontalAccuracy()
    {
        return horizontalAccuracy;
    }

    public double getVerticalAccuracy()
    {
        return verticalAccuracy;
    }

    public double getGpsSignalStrength()
    {
        return gpsSignalStrength;
    }

    public double getGpsSignalStrengthLoc() {
        return gpsSignalStrengthLoc;
    }

    public double getSpeedMetersPerSec()
    {
        return speedMetersPerSec;
    }

    public long getSampleTime() {
        return sampleTime;
    }
}
