/*
 * Supplies last-run, average and record figures for a general profile view, each as a UnitValue in
 * the current distance or time unit. Results are computed from the ProfileStats and the last Run
 * on every call, so setDistanceUnit affects all later results. This template has no run type:
 * hasType is false and getType returns null, so callers need to check hasType first. It also
 * reports the time since the last run and the profile's raw total distance.
 */
package com.jalsalix.plusgps.model.template;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;

import java.util.Date;

public class ProfileRunTemplate implements RunTemplate {
    private static final long serialVersionUID = 1L;

    private ProfileStats profileStats;
    private Run lastRun;
    private Unit distanceUnit;
    private Unit timeUnit;

    public ProfileRunTemplate(ProfileStats profileStats, Run lastRun, Unit distanceUnit, Unit timeUnit) {
        this.profileStats = profileStats;
        this.lastRun = lastRun;
        this.distanceUnit = distanceUnit;
        this.timeUnit = timeUnit;
    }


    @Override
    public UnitValue getAvgRun(Type type) {
        UnitValue res;
        // Zero runs yield 0 in the requested type's unit, which also prevents the division below
        // from dividing by zero.
        if (profileStats.getRunCount() == 0) {
            res = new UnitValue(getUnit(type), 0);
        } else {
            switch (type) {
                case DISTANCE:
                    // Distance is taken as kilometres: 12 km over 3 runs gives 4 km, then
                    // converted to distanceUnit.
                    float avgKm = profileStats.getDistance() / profileStats.getRunCount();
                    avgKm = UnitValue.convert(Unit.km, avgKm, distanceUnit);
                    res = new UnitValue(distanceUnit, avgKm);
                    break;
                case TIME:
                    // Duration is taken as milliseconds before converting to timeUnit.
                    float avgTime = profileStats.getDuration() / profileStats.getRunCount();
                    avgTime = UnitValue.convert(Unit.ms, avgTime, timeUnit);
                    res = new UnitValue(timeUnit, avgTime);
                    break;
                default:
                    res = null;
                    break;
            }
        }
        return res;
    }


    @Override
    public UnitValue getRecordRun(Type type) {
        UnitValue res;
        // No run-count guard here, so the profile's furthest and longest records must be non-null.
        switch (type) {
            case DISTANCE:
                float distance = profileStats.getFurthestRecord().in(distanceUnit);
                res = new UnitValue(distanceUnit, distance);
                break;
            case TIME:
                float time = profileStats.getLongestRecord().in(timeUnit);
                res = new UnitValue(timeUnit, time);
                break;
            default:
                res = null;
                break;
        }
        return res;
    }

    @Override
    public UnitValue getLastRun(Type type) {
        UnitValue res;
        // No previous run gives 0 for either type.
        if (lastRun == null) {
            res = new UnitValue(getUnit(type), 0);
        } else {
            switch (type) {
                case DISTANCE:
                    float dist = lastRun.getDistanceValue(distanceUnit);
                    res = new UnitValue(distanceUnit, dist);
                    break;
                case TIME:
                    float time = lastRun.getDurationValue(timeUnit);
                    res = new UnitValue(timeUnit, time);
                    break;
                default:
                    res = null;
                    break;
            }
        }
        return res;
    }

    /**
     * @return seconds elapsed since the last run, or 0 if there is none
     */
    public float getLastRunLapse() {
        // The millisecond gap is a long divided by the integer 1000, so it truncates to whole
        // seconds before widening to float: 2,500 ms gives 2. Math.abs keeps a future-dated run
        // positive, and lastRun's date must be non-null.
        return (lastRun == null) ? 0f : Math.abs(new Date().getTime() - lastRun.getDate().getTime()) / 1000;
    }

    /**
     * Yields the same values as getRecordRun.
     */
    public UnitValue getLongestRun(Type type) {
        UnitValue res;
        switch (type) {
            case DISTANCE:
                float distance = profileStats.getFurthestRecord().in(distanceUnit);
                res = new UnitValue(distanceUnit, distance);
                break;
            case TIME:
                float time = profileStats.getLongestRecord().in(timeUnit);
                res = new UnitValue(timeUnit, time);
                break;
            default:
                res = null;
                break;
        }
        return res;
    }

    @Override
    public String getDistanceUnitName() {
        return distanceUnit.name();
    }

    @Override
    public Type getType() {
        // Always null; hasType returning false signals this.
        return null;
    }

    @Override
    public boolean hasType() {
        return false;
    }

    @Override
    public Unit getUnit(Type type) {
        // A null type throws NullPointerException, since switching on an enum dereferences it.
        switch (type) {
            case DISTANCE:
                return distanceUnit;
            case TIME:
                return timeUnit;
            default:
                return null;
        }
    }

    @Override
    public void setDistanceUnit(Unit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }


    /**
     * Returns the raw cumulative figure, not converted to distanceUnit; the averages treat it as
     * kilometres.
     */
    public float getDistance() {
        return profileStats.getDistance();
    }

}
