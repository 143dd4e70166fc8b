/*
 * Keeps an ordered list of nine run challenges built from a profile's personal records and saved
 * through the challenge DAO. loadChallenges reads stored rows flagged next_move in ascending id
 * order and turns each into its concrete subclass. If there are none, or the load fails,
 * createChallenges builds the nine from ProfileStats and saves them. The index constants assume
 * the order that createChallenges uses, and getFastestChallenges, getRecordChallenges, getNext and
 * update all depend on it. loadChallenges must run before any accessor, because the list is null
 * until then.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.challenge.BasicChallenge;
import com.jalsalix.plusgps.model.challenge.DistanceChallenge;
import com.jalsalix.plusgps.model.challenge.PaceChallenge;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.challenge.TimedChallenge;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.temp.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ChallengeProvider {
	private static final String TAG = ChallengeProvider.class.getSimpleName();

	/** Attempts allowed on a challenge before moving on to the next one */
	private static final int MAX_ATTEMPTS = 6;

	/**
	 * volatile, so the double-checked locking in getInstance never hands out a reference to a
	 * half-built instance.
	 */
	private static volatile ChallengeProvider sInstance;
	private static final Object sLock = new Object();
	private final DatabaseHelper databaseHelper;
	/**
	 * Null until loadChallenges or createChallenges has run.
	 */
	private List<RunChallenge> nextMoveChallenges;

    /**
     * Singleton pattern.
     * Static method to get the instance of this class.
     *
     * @param context The current context.
     * @return An instance of this class.
     */
    public static ChallengeProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            synchronized (sLock) {
                // Checked again under the lock because another thread may have created the
                // instance after the first check.
                if (sInstance != null) {
                    return sInstance;
                } else {
                    // The application context is kept, so no shorter-lived context is held by the
                    // singleton.
                    sInstance = new ChallengeProvider(context.getApplicationContext());
                    return sInstance;
                }
            }
        }
    }

	private ChallengeProvider(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Positions in nextMoveChallenges, matching the add order in createChallenges. Furthest
	 * appears at 0, 4 and 8, and longest at 2 and 6, so the list cycles through record types.
	 */
	private static final int RECORD_FARTHEST = 0;
	private static final int RECORD_FASTEST_1K = 1;
	private static final int RECORD_LONGEST = 2;
	private static final int RECORD_FASTEST_1M = 3;
	private static final int RECORD_FARTHEST_2 = 4;
	private static final int RECORD_FASTEST_5K = 5;
	private static final int RECORD_LONGEST_2 = 6;
	private static final int RECORD_FASTEST_10K = 7;
	private static final int RECORD_FARTHEST_3 = 8;

	public void loadChallenges(ProfileStats profileStats) {
		try {
			QueryBuilder<RunChallenge, Integer> qb = databaseHelper.getChallengeDao().queryBuilder();
			// Ascending id order so that the stored rows come back in the order the index
			// constants expect.
			qb.orderBy("id", true);
			qb.where().eq("next_move", true);
			nextMoveChallenges = qb.query();
			// An empty result is treated like a first run: build from the profile and save.
			if (nextMoveChallenges.size() == 0) createChallenges(profileStats);
			else {
				List<RunChallenge> tmp = new Vector<RunChallenge>();
				for(RunChallenge ch:nextMoveChallenges){
					// Each loaded row is prepared and then replaced by its concrete subclass; the
					// PaceChallenge casts in getFastestChallenges need the subclass instances.
					ch.populateForLoad();
					tmp.add(RunChallenge.createSubclassFromChallenge(ch));
				}
				nextMoveChallenges = tmp;
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not fetch challenges");
			createChallenges(profileStats);
		}
	}

	/**
	 * Goals use km for distance, seconds for pace and ms for duration. Pace challenges also carry
	 * their distance: 1 km, 1 mi, 5 km and 10 km. Every record getter on profileStats must return
	 * non-null, since in() is called on each.
	 */
	void createChallenges(ProfileStats profileStats) {
		nextMoveChallenges = new ArrayList<RunChallenge>();
		nextMoveChallenges.add(new DistanceChallenge(Unit.km,
							profileStats.getFurthestRecord().in(Unit.km),
							RunDifficulty.SET_YOUR_OWN,
							"furthest",
							profileStats.getFurthestRecord()));
		nextMoveChallenges.add(new PaceChallenge(Unit.s,
				            profileStats.getFastest1KRecord().in(Unit.s),
				            RunDifficulty.SET_YOUR_OWN,
				            Unit.km,
				            1f,
							"fastest_1k",
				            profileStats.getFastest1KRecord()));
		nextMoveChallenges.add(new TimedChallenge(Unit.ms,
				            profileStats.getLongestRecord().in(Unit.ms),
				            RunDifficulty.SET_YOUR_OWN,
							"longest_duration",
				            profileStats.getLongestRecord()));
		nextMoveChallenges.add(new PaceChallenge(Unit.s,
				            profileStats.getFastestMileRecord().in(Unit.s),
				            RunDifficulty.SET_YOUR_OWN,
				            Unit.mi,
				            1f,
							"fastest_mile",
							profileStats.getFastestMileRecord()));
		nextMoveChallenges.add(new DistanceChallenge(Unit.km,
							profileStats.getFurthestRecord().in(Unit.km),
							RunDifficulty.SET_YOUR_OWN,
							"furthest",
							profileStats.getFurthestRecord()));
		nextMoveChallenges.add(new PaceChallenge(Unit.s,
				            profileStats.getFastest5KRecord().in(Unit.s),
				            RunDifficulty.SET_YOUR_OWN,
				            Unit.km,
				            5f,
							"fastest_5k",
				            profileStats.getFastest5KRecord()));
		nextMoveChallenges.add(new TimedChallenge(Unit.ms,
				            profileStats.getLongestRecord().in(Unit.ms),
				            RunDifficulty.SET_YOUR_OWN,
							"longest_duration",
							profileStats.getLongestRecord()));
		nextMoveChallenges.add(new PaceChallenge(Unit.s,
				            profileStats.getFastest10KRecord().in(Unit.s),
				            RunDifficulty.SET_YOUR_OWN,
				            Unit.km,
				            10f,
							"fastest_10k",
				            profileStats.getFastest10KRecord()));
		nextMoveChallenges.add(new DistanceChallenge(Unit.km,
							profileStats.getFurthestRecord().in(Unit.km),
							RunDifficulty.SET_YOUR_OWN,
							"furthest",
				profileStats.getFurthestRecord()));
		// The new list is saved at once, so a later loadChallenges finds these rows.
		saveChallenges();
	}
	
	public RunChallenge getChallenge(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
		return nextMoveChallenges.get(index);
	}

	public List<PaceChallenge> getFastestChallenges() {
		List<PaceChallenge> fastestChallenges = new Vector<PaceChallenge>();
		// The casts hold only while positions 1, 3, 5 and 7 are pace challenges, as
		// createChallenges builds them.
		fastestChallenges.add((PaceChallenge) nextMoveChallenges.get(RECORD_FASTEST_1K));
		fastestChallenges.add((PaceChallenge) nextMoveChallenges.get(RECORD_FASTEST_1M));
		fastestChallenges.add((PaceChallenge) nextMoveChallenges.get(RECORD_FASTEST_5K));
		fastestChallenges.add((PaceChallenge) nextMoveChallenges.get(RECORD_FASTEST_10K));
		return fastestChallenges;
	}

	/**
	 * Returns five of the nine: furthest, longest, fastest 1 km, mile and 5 km. The 10 km entry
	 * and the repeated furthest and longest entries are left out.
	 */
	public List<RunChallenge> getRecordChallenges() {
		List<RunChallenge> recordChallenges = new Vector<RunChallenge>();
		recordChallenges.add(nextMoveChallenges.get(RECORD_FARTHEST));
		recordChallenges.add(nextMoveChallenges.get(RECORD_LONGEST));
		recordChallenges.add(nextMoveChallenges.get(RECORD_FASTEST_1K));
		recordChallenges.add(nextMoveChallenges.get(RECORD_FASTEST_1M));
		recordChallenges.add(nextMoveChallenges.get(RECORD_FASTEST_5K));

		return recordChallenges;
	}

	public RunChallenge getNext(RunChallenge currentChallenge) {

        Log.w(TAG, "CHALLENGE PROVIDER RUN CHALLENGE GET NEXT");

        RunChallenge nextChallenge;
		// With no current challenge, the rotation starts at index 0.
		if (currentChallenge == null) nextChallenge = nextMoveChallenges.get(RECORD_FARTHEST);
		else {
			// A challenge is kept until it is completed or has been attempted MAX_ATTEMPTS (6)
			// times.
			if (currentChallenge.isCompleted() || currentChallenge.getAttempts() >= MAX_ATTEMPTS) {
				int initialIndex;
				int nextIndex = initialIndex = nextMoveChallenges.indexOf(currentChallenge);
				Record record;
				// Steps forward, wrapping past the last index to 0, and skips challenges whose
				// record is null or zero. For example, at index 8 of 9 it wraps to 0 and takes it
				// if its record is nonzero. If no other challenge has a record, it comes back
				// round to the start index and returns the current challenge.
				do {
					nextIndex++;
					if (nextIndex > nextMoveChallenges.size() - 1) nextIndex = 0;
					record = nextMoveChallenges.get(nextIndex).getRecord();

				} while((record==null || record.getValue() == 0f) && nextIndex != initialIndex);
				nextChallenge = nextMoveChallenges.get(nextIndex);
			} else nextChallenge = currentChallenge;
		}

        return nextChallenge;
	}

	public RunChallenge getFirst() {
		return nextMoveChallenges.get(0);
	}

	/**
	 * populateForStorage must run before createOrUpdate. SQL errors are logged and dropped, so
	 * callers are not told of a failed save.
	 */
	public void saveChallenge(RunChallenge chal) {
		try {
			chal.populateForStorage();
			databaseHelper.getChallengeDao().createOrUpdate(chal);
		} catch (SQLException e) {
			Log.e(TAG, "Error while saving challenge");
		}
	}

	/**
	 * Each challenge has its own try, so one failed save does not stop the rest.
	 */
	public void saveChallenges() {
		for(RunChallenge chal:nextMoveChallenges){
			try {
				chal.populateForStorage();
				databaseHelper.getChallengeDao().createOrUpdate(chal);
			} catch (SQLException e) {
				Log.e(TAG,"Error while saving challenge");
			}
		}
	}

	public static RunChallenge getTimeChallenge(Unit unit, float value, RunDifficulty difficulty) {
		return new TimedChallenge(unit, value, difficulty, "timed", true, false, 0);
	}

	public static RunChallenge getBasicChallenge() {
		return new BasicChallenge("basic");
	}

	public static RunChallenge getDistanceChallenge(Unit unit, float value, RunDifficulty difficulty) {
		return new DistanceChallenge(unit, value, difficulty, "distance", true, false, 0);
	}

	public static RunChallenge getPaceChallenge(Unit paceUnit, float paceValue, Unit distanceUnit, float distanceValue, RunDifficulty difficulty) {
		return new PaceChallenge(paceUnit, paceValue, difficulty, distanceUnit, distanceValue, "distance", false, 0);
	}

	/**
	 * The challenge type comes from the record name: the longest-duration code gives a timed
	 * challenge, the furthest code gives a distance challenge, and any other name, null included,
	 * gives a pace challenge using the record's distance unit and value. The record itself must be
	 * non-null.
	 */
	public static RunChallenge buildFromRecord(Record record) {
		RunChallenge challenge;
		if (RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code.equals(record.getName())) {
			challenge = getTimeChallenge(record.getUnit(), record.getValue(), RunDifficulty.SET_YOUR_OWN);
		} else if (RunningAchievements.RUNNING_AGG_FURTHEST.code.equals(record.getName())) {
			challenge = getDistanceChallenge(record.getUnit(), record.getValue(), RunDifficulty.SET_YOUR_OWN);
		} else {
			challenge = getPaceChallenge(record.getUnit(), record.getValue(), record.getDistanceUnit(), record.getDistanceValue(), RunDifficulty.SET_YOUR_OWN);
		}
		challenge.setRecord(record);
		return challenge;
	}

	/**
	 * Rewrites the goal value and record of all nine positions in place, then saves. The list must
	 * hold at least nine entries in creation order; otherwise get throws.
	 */
	public void update(ProfileStats profileStats) {
        Log.w(TAG, "ChallengeProvider next move challenges "+nextMoveChallenges.size());
		// The goal's value field is set directly, in the same units that createChallenges uses for
		// each position.
		nextMoveChallenges.get(RECORD_FARTHEST).getGoal().value = profileStats.getFurthestRecord().in(Unit.km);
		nextMoveChallenges.get(RECORD_FARTHEST).setRecord(profileStats.getFurthestRecord());
		nextMoveChallenges.get(RECORD_FASTEST_1K).getGoal().value = profileStats.getFastest1KRecord().in(Unit.s);
		nextMoveChallenges.get(RECORD_FASTEST_1K).setRecord(profileStats.getFastest1KRecord());
		nextMoveChallenges.get(RECORD_LONGEST).getGoal().value = profileStats.getLongestRecord().in(Unit.ms);
		nextMoveChallenges.get(RECORD_LONGEST).setRecord(profileStats.getLongestRecord());
		nextMoveChallenges.get(RECORD_FASTEST_1M).getGoal().value = profileStats.getFastestMileRecord().in(Unit.s);
		nextMoveChallenges.get(RECORD_FASTEST_1M).setRecord(profileStats.getFastestMileRecord());
		nextMoveChallenges.get(RECORD_FARTHEST_2).getGoal().value = profileStats.getFurthestRecord().in(Unit.km);
		nextMoveChallenges.get(RECORD_FARTHEST_2).setRecord(profileStats.getFurthestRecord());
		nextMoveChallenges.get(RECORD_FASTEST_5K).getGoal().value = profileStats.getFastest5KRecord().in(Unit.s);
		nextMoveChallenges.get(RECORD_FASTEST_5K).setRecord(profileStats.getFastest5KRecord());
		nextMoveChallenges.get(RECORD_LONGEST_2).getGoal().value = profileStats.getLongestRecord().in(Unit.ms);
		nextMoveChallenges.get(RECORD_LONGEST_2).setRecord(profileStats.getLongestRecord());
		nextMoveChallenges.get(RECORD_FASTEST_10K).getGoal().value = profileStats.getFastest10KRecord().in(Unit.s);
		nextMoveChallenges.get(RECORD_FASTEST_10K).setRecord(profileStats.getFastest10KRecord());
		nextMoveChallenges.get(RECORD_FARTHEST_3).getGoal().value = profileStats.getFurthestRecord().in(Unit.km);
		nextMoveChallenges.get(RECORD_FARTHEST_3).setRecord(profileStats.getFurthestRecord());
		saveChallenges();
	}
}
