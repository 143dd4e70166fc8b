/*
 * Supplies last-run, average and record figures for a challenge run, each as a UnitValue in the
 * template's distance or time unit. Averages divide the profile's cumulative distance and duration
 * by its run count, records read the profile's furthest and longest entries, and last-run figures
 * read the given run. Nothing is cached, so every result is computed on call and setDistanceUnit
 * affects all later results. The challenge goal's unit decides getType, and hasType is always
 * true.
 */
package com.jalsalix.plusgps.model.template;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;

public class ChallengeRunTemplate implements RunTemplate {
    private static final long serialVersionUID = 5027201689576597185L;


    private static final String TAG = ChallengeRunTemplate.class.getSimpleName();


    /**
     * Set by the caller and only handed back by isPresetRun; none of the figures here depend on
     * it.
     */
    private boolean presetRun;

    private RunChallenge runChallenge;
    private Unit distanceUnit;
    private Unit timeUnit;
    private ProfileStats profileStats;
    private Run lastRun;


    public ChallengeRunTemplate(ProfileStats profileStats, Run lastRun, RunChallenge runChallenge, Unit distanceUnit, Unit timeUnit, boolean presetRun) {
        this.runChallenge = runChallenge;
        this.distanceUnit = distanceUnit;
        this.timeUnit = timeUnit;
        this.presetRun = presetRun;
        this.profileStats = profileStats;
        this.lastRun = lastRun;
    }

    public RunChallenge getRunChallenge() {
        return runChallenge;
    }

    @Override
    public UnitValue getAvgRun(Type type) {
        UnitValue res;
        // With zero runs this returns 0 in the unit for the requested type, which also keeps the
        // division below from dividing by zero.
        if (profileStats.getRunCount() == 0) {
            res = new UnitValue(getUnit(type), 0);
        } else {
            switch (type) {
                case DISTANCE:
                    // Stored distance is treated as kilometres: 10 km over 4 runs gives 2.5, which
                    // becomes about 1.55 if distanceUnit is miles.
                    float avgKm = profileStats.getDistance() / profileStats.getRunCount();
                    avgKm = UnitValue.convert(Unit.km, avgKm, distanceUnit);
                    res = new UnitValue(distanceUnit, avgKm);
                    break;
                case TIME:
                    // Stored duration is treated as milliseconds before converting to timeUnit.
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
        // Unlike the average, records have no run-count guard, so the profile's furthest and
        // longest records must be non-null.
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
        // Without a previous run, both types report 0 instead of failing.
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

    @Override
    public String getDistanceUnitName() {
        return distanceUnit.name();
    }

    @Override
    public Type getType() {
        // Only a goal in miles or kilometres counts as distance; every other goal unit yields TIME.
        // runChallenge and its goal must be non-null.
        if (Unit.mi.equals(runChallenge.getGoal().unit) || Unit.km.equals(runChallenge.getGoal().unit)) {
            return Type.DISTANCE;
        } else {
            return Type.TIME;
        }
    }

    @Override
    public boolean hasType() {
        return true;
    }

    @Override
    public Unit getUnit(Type type) {
        // Any type other than DISTANCE, including null, gets timeUnit.
        return (type == Type.DISTANCE) ? distanceUnit : timeUnit;
    }

    @Override
    public void setDistanceUnit(Unit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }


    public boolean isPresetRun() {
        return presetRun;
    }

}
