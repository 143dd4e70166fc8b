/*
 * Holds one run's inputs for the Attaboy rules and lazily computes week and day aggregates from
 * the run provider. Each aggregate method first checks a shared map keyed by small integer ids. On
 * a miss it queries the provider for a date range from CalendarHelper, stores the result, then
 * calls itself to read the stored value back. Results last for the lifetime of the instance, so
 * several rules asking for the same totals hit the provider only once.
 */
package com.jalsalix.plusgps.attaboy.engine;

import com.jalsalix.plusgps.dao.AttaboyDao;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.util.CalendarHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * <p>
 * Contains the input and state necessary to execute {@link Rule}s for Attaboys.
 * </p>
 *
 *
 */
public class AttaboyRuleMatchInfo {

    /**
     * Keys into cache. Each id must stay distinct: if a run count and a distance shared an id, one
     * method would receive the other's boxed value and fail its cast.
     */
    private static final Integer CACHE_ID_RUNS_THIS_WEEK = 1;
    private static final Integer CACHE_ID_RUNS_LAST_WEEK = 2;
    private static final Integer CACHE_ID_DISTANCE_THIS_WEEK = 3;
    private static final Integer CACHE_ID_DISTANCE_LAST_WEEK = 4;
    private static final Integer CACHE_ID_RUN_COUNT_YESTERDAY = 5;
    private static final Integer CACHE_ID_RUN_COUNT_TWO_DAYS_AGO = 6;

    private final Random random;
    private final Map<Integer, Object> cache;

    private final Run run;
    private final Unit userDefaultDistanceUnit;
    private final ProfileStats profileStats;
    private final DataBaseRunProvider runProvider;
    private final AttaboyDao attaboyDao;

    public AttaboyRuleMatchInfo(Run run, Unit userDefaultDistanceUnit, ProfileStats profileStats,
    		DataBaseRunProvider runProvider, AttaboyDao attaboyDao) {
        // Seeded from the clock, so instances created in different milliseconds produce different
        // draws.
        this.random = new Random(System.currentTimeMillis());
        this.cache = new HashMap<Integer, Object>(6);

        this.run = run;
        this.userDefaultDistanceUnit = userDefaultDistanceUnit;
        this.profileStats = profileStats;
        this.runProvider = runProvider;
        this.attaboyDao = attaboyDao;
    }

    public Run getRun() {
        return run;
    }

    public Unit getUserDefaultDistanceUnit() {
        return userDefaultDistanceUnit;
    }

    public ProfileStats getProfileStats() {
        return profileStats;
    }

    /**
     * Returns a value from 0 to max-1; max must be positive or Random throws
     * IllegalArgumentException.
     */
    public int getNextRandomInt(int max) {
        return random.nextInt(max);
    }

    public int runsThisWeek() {
        if (cache.containsKey(CACHE_ID_RUNS_THIS_WEEK)) {
            return (Integer) cache.get(CACHE_ID_RUNS_THIS_WEEK);
        } else {
            // Offset 0 selects the current week, while runsLastWeek passes -7 for the week before.
            // The recursive call goes only one level deep, because the put makes containsKey true.
            Date[] currentWeek = CalendarHelper.getFirstAndLastDayOfWeek(0);
            cache.put(CACHE_ID_RUNS_THIS_WEEK, runProvider.getTotalRunCountByDate(currentWeek[0], currentWeek[1]));
            return runsThisWeek();
        }
    }

    public int runsLastWeek() {
        if (cache.containsKey(CACHE_ID_RUNS_LAST_WEEK)) {
            return (Integer) cache.get(CACHE_ID_RUNS_LAST_WEEK);
        } else {
            Date[] lastWeek = CalendarHelper.getFirstAndLastDayOfWeek(-7);
            cache.put(CACHE_ID_RUNS_LAST_WEEK, runProvider.getTotalRunCountByDate(lastWeek[0], lastWeek[1]));
            return runsLastWeek();
        }
    }

    public float distanceThisWeek() {
        if (cache.containsKey(CACHE_ID_DISTANCE_THIS_WEEK)) {
            return (Float) cache.get(CACHE_ID_DISTANCE_THIS_WEEK);
        } else {
            Date[] currentWeek = CalendarHelper.getFirstAndLastDayOfWeek(0);

            UnitValue distanceValue = runProvider.getTotalDistanceByDate(currentWeek[0], currentWeek[1]);
            // Distances are cached in kilometres whatever unit the provider reports, so this week
            // and last week compare in the same unit. The later (Float) cast expects the boxed
            // convertTo result to be a Float.
            cache.put(CACHE_ID_DISTANCE_THIS_WEEK, distanceValue.convertTo(Unit.km));
            return distanceThisWeek();
        }
    }

    public float distanceLastWeek() {
        if (cache.containsKey(CACHE_ID_DISTANCE_LAST_WEEK)) {
            return (Float) cache.get(CACHE_ID_DISTANCE_LAST_WEEK);
        } else {
            Date[] lastWeek = CalendarHelper.getFirstAndLastDayOfWeek(-7);

            UnitValue distanceValue = runProvider.getTotalDistanceByDate(lastWeek[0], lastWeek[1]);
            cache.put(CACHE_ID_DISTANCE_LAST_WEEK, distanceValue.convertTo(Unit.km));
            return distanceLastWeek();
        }
    }

    public int runCountForYesterday() {
        if (cache.containsKey(CACHE_ID_RUN_COUNT_YESTERDAY)) {
            return (Integer) cache.get(CACHE_ID_RUN_COUNT_YESTERDAY);
        } else {
            // A single day is queried by passing the same date as both bounds. Here -1 means
            // yesterday and runCountForTwoDaysAgo uses -2; the three-days-in-a-row rule reads
            // both.
            Date yesterday = CalendarHelper.getCurrentDate(-1);
            cache.put(CACHE_ID_RUN_COUNT_YESTERDAY, runProvider.getTotalRunCountByDate(yesterday, yesterday));
            return runCountForYesterday();
        }
    }

    public int runCountForTwoDaysAgo() {
        if (cache.containsKey(CACHE_ID_RUN_COUNT_TWO_DAYS_AGO)) {
            return (Integer) cache.get(CACHE_ID_RUN_COUNT_TWO_DAYS_AGO);
        } else {
            Date twoDaysAgo = CalendarHelper.getCurrentDate(-2);
            cache.put(CACHE_ID_RUN_COUNT_TWO_DAYS_AGO, runProvider.getTotalRunCountByDate(twoDaysAgo, twoDaysAgo));
            return runCountForTwoDaysAgo();
        }
    }

    /**
     * Exposed so rules can read and persist their last-played timestamps and milestone marks
     * across runs.
     */
    public AttaboyDao getAttaboyDao() {
    	return attaboyDao;
    }
}
