/*
 * Holds a user's lifetime running totals and personal-best records, stored through ORMLite and
 * filled from a ProfileResponse by buildFrom or hydrateWith. The constructor seeds the records map
 * with eight zero-valued Record entries keyed by achievement code, so the named record getters and
 * hydrateWith find an entry to update rather than null. updateRecord merges incoming records into
 * that map, setRecords replaces it outright, and getOrderedRecords and getFastestRecords read it
 * back in the fixed orders of the two static arrays. Average fuel comes from the "running" entry
 * of activityStats together with the run count.
 */
package com.jalsalix.plusgps.model.run;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.ActivityStats;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Trophy;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.json.ProfileResponse;
import com.jalsalix.temp.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@DatabaseTable
public class ProfileStats extends AbstractModel implements Cloneable{

	private static final long serialVersionUID = -7793226052863223933L;
	private static final String TAG = ProfileStats.class.getSimpleName();
	/**
	 * Keyed by record name, which is the achievement code; it has no DatabaseField, so ORMLite
	 * does not store it with the other columns of this table.
	 */
	private Map<String, Record> records = new HashMap<String, Record>();
	/**
	 * Display order for getOrderedRecords: furthest and longest first, then the six timed
	 * distances from shortest to longest.
	 */
	private static RunningAchievements[] orderedRecords = new RunningAchievements[] {				
		RunningAchievements.RUNNING_AGG_FURTHEST,
		RunningAchievements.RUNNING_AGG_LONGEST_DURATION,					
		RunningAchievements.RUNNING_AGG_FASTEST_1K,
		RunningAchievements.RUNNING_AGG_FASTEST_MILE,
		RunningAchievements.RUNNING_AGG_FASTEST_5K,
		RunningAchievements.RUNNING_AGG_FASTEST_10K, 
		RunningAchievements.PR_HALF_MARATHON,
		RunningAchievements.PR_FIRST_MARATHON			
	};
	
	/**
	 * Order for getFastestRecords: the six fixed-distance time records, without the furthest and
	 * longest ones.
	 */
	private static RunningAchievements fastestRecords[] = new RunningAchievements[] {				
		RunningAchievements.RUNNING_AGG_FASTEST_1K,
		RunningAchievements.RUNNING_AGG_FASTEST_MILE,
		RunningAchievements.RUNNING_AGG_FASTEST_5K,
		RunningAchievements.RUNNING_AGG_FASTEST_10K, 
		RunningAchievements.PR_HALF_MARATHON,
		RunningAchievements.PR_FIRST_MARATHON					
	};

	/**
	 * Like records, trophies and activityStats carry no DatabaseField and are kept only in memory
	 * here, replaced through their setters.
	 */
	private List<Trophy> trophies = new Vector<Trophy>();
	
	private List<ActivityStats> activityStats = new Vector<ActivityStats>();
	
	/**
	 * Lifetime distance in km, as getDistanceUnitValue and getDistanceValue read it.
	 */
	@DatabaseField
	private float distance;
	/**
	 * Read as Unit.mspkm by getAveragePaceUnitValue.
	 */
	@DatabaseField
	private float averagePace;	
	@DatabaseField
	private float calories;	
	@DatabaseField
	private int runs;	
	/**
	 * Lifetime duration in milliseconds, read as Unit.ms by getDurationValue.
	 */
	@DatabaseField
	private float duration;
	@DatabaseField
	private long fuel;
	@DatabaseField
	private long fuelGoal;
	@DatabaseField
	private float fuelGoalProgress;

	/**
	 * Stored as one serialized column rather than as a foreign row.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Event lastestEvent;
	
	@DatabaseField
	private int friendsCount;
	@DatabaseField
	private int trophiesCount;
	
	/**
	 * Set only by hydrateWith from the response; there is no setter.
	 */
	@DatabaseField
	private long lastUpdated;
	
	public ProfileStats(){
		this.createDefaultRecords();
	}
	
	/**
	 * Timed records keep their value in ms plus the fixed distance they cover, for example 5 km
	 * for FASTEST_5K or 13 mi for PR_HALF_MARATHON; longest and furthest have no distance part.
	 * Every value starts at 0, which isOverMinimum rejects, so getOrderedRecords hides these
	 * entries until they are filled.
	 */
	private void createDefaultRecords() {
		records.put(RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code, new Record(RunningAchievements.RUNNING_AGG_LONGEST_DURATION, Unit.ms, 0f));
		records.put(RunningAchievements.RUNNING_AGG_FURTHEST.code, new Record(RunningAchievements.RUNNING_AGG_FURTHEST, Unit.km, 0f));

		records.put(RunningAchievements.RUNNING_AGG_FASTEST_1K.code, new Record(RunningAchievements.RUNNING_AGG_FASTEST_1K, Unit.ms, 0f,Unit.km, 1f));
		records.put(RunningAchievements.RUNNING_AGG_FASTEST_MILE.code, new Record(RunningAchievements.RUNNING_AGG_FASTEST_MILE, Unit.ms, 0f,Unit.mi, 1f));
		records.put(RunningAchievements.RUNNING_AGG_FASTEST_5K.code, new Record(RunningAchievements.RUNNING_AGG_FASTEST_5K, Unit.ms, 0f,Unit.km, 5f));
		records.put(RunningAchievements.RUNNING_AGG_FASTEST_10K.code, new Record(RunningAchievements.RUNNING_AGG_FASTEST_10K, Unit.ms, 0f,Unit.km, 10f));
		records.put(RunningAchievements.PR_HALF_MARATHON.code, new Record(RunningAchievements.PR_HALF_MARATHON, Unit.ms, 0f,Unit.mi, 13f));
		records.put(RunningAchievements.PR_FIRST_MARATHON.code, new Record(RunningAchievements.PR_FIRST_MARATHON, Unit.ms, 0f,Unit.mi, 26f));
	}

	public int getRunCount() {
		return runs;
	}

	public void setRuns(int runs) {
		this.runs = runs;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public UnitValue getDistanceUnitValue(){
		return new UnitValue(Unit.km, distance);
	}
	
	public float getDistanceValue(Unit unit){
		return UnitValue.convert(Unit.km, this.distance, unit);
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getDuration() {
		return duration;
	}
	
	public float getDurationValue(Unit unit){
		return UnitValue.convert(Unit.ms, this.duration, unit);
	}	
	
	public void setDuration(float duration) {
		this.duration = duration;
	}

	public float getCalories() {
		return calories;
	}

	public UnitValue getCaloriesUnitValue(){
		return new UnitValue(Unit.cal, calories);
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}

	public float getAveragePace() {
		return averagePace;
	}
	
	public UnitValue getAveragePaceUnitValue(){
		return new UnitValue(Unit.mspkm, averagePace);
	}	

	public void setAveragePace(float averagePace) {
		this.averagePace = averagePace;
	}

	/**
	 * The cast applies to the long total before dividing, so this is integer division: a total of
	 * 1000 over 3 runs gives 333. Zero runs returns 0 instead of dividing by zero.
	 */
	public int getAverageFuel() {
		int avgFuel = 0;
		if(runs > 0){
			avgFuel = (int) this.getRunningTotalFuel() / runs;
		}
		return avgFuel;
	}

	/**
	 * Uses the first activityStats entry whose type is "running", and 0 when there is none.
	 */
	private long getRunningTotalFuel(){
		ActivityStats activityStats = getRunningActivityStats();
		return (activityStats != null) ?  activityStats.getValue() : 0 ;
	}
	
	public long getFuel() {
		return fuel;
	}

	public void setFuel(long fuel) {
		this.fuel = fuel;
	}

	/**
	 * @return the fuelGoal
	 */
	public long getFuelGoal() {
		return fuelGoal;
	}

	/**
	 * @param fuelGoal the fuelGoal to set
	 */
	public void setFuelGoal(long fuelGoal) {
		this.fuelGoal = fuelGoal;
	}

	/**
	 * @return the fuelGoalProgress
	 */
	public float getFuelGoalProgress() {
		return fuelGoalProgress;
	}

	/**
	 * @param fuelGoalProgress the fuelGoalProgress to set
	 */
	public void setFuelGoalProgress(float fuelGoalProgress) {
		this.fuelGoalProgress = fuelGoalProgress;
	}

	public Event getLastestEvent() {
		return lastestEvent;
	}

	public void setLastestEvent(Event event) {
		this.lastestEvent = event;
	}
	
	/**
	 * Each named getter looks up the seeded entry by achievement code; it returns null if
	 * setRecords replaced the map with a list that lacks that name.
	 */
	public Record getFurthestRecord() {
		return records.get(RunningAchievements.RUNNING_AGG_FURTHEST.code);
	}

	public Record getLongestRecord() {
		return records.get(RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code);
	}

	public Record getFastest1KRecord() {
		return records.get(RunningAchievements.RUNNING_AGG_FASTEST_1K.code);
	}

	public Record getFastestMileRecord() {
		return records.get(RunningAchievements.RUNNING_AGG_FASTEST_MILE.code);
	}

	public Record getFastest5KRecord() {
		return records.get(RunningAchievements.RUNNING_AGG_FASTEST_5K.code);
	}

	public Record getFastest10KRecord() {
		return records.get(RunningAchievements.RUNNING_AGG_FASTEST_10K.code);
	}
	
	public Record getFastestHalfMarathonRecord() {
		return records.get(RunningAchievements.PR_HALF_MARATHON.code);
	}

	public Record getFastestMarathonRecord() {
		return records.get(RunningAchievements.PR_FIRST_MARATHON.code);
	}

	
	/**
	 * Builds a fresh instance with the default records, then overwrites it from the response.
	 */
	public static ProfileStats buildFrom(ProfileResponse response){
		ProfileStats ps = new ProfileStats();
		ps.hydrateWith(response);
		return ps;
	}
	
	/**
	 * Copies lifetimeTotals into the totals and into the eight seeded records. A null
	 * lifetimeTotals, or a record getter returning null after setRecords, throws
	 * NullPointerException, which is caught and logged; fields assigned before that point keep
	 * their new values and the rest keep their old ones. The run and date of each record are not
	 * touched.
	 */
	public void hydrateWith(ProfileResponse response){
		try{
			this.distance = response.lifetimeTotals.distance;
			this.averagePace = response.lifetimeTotals.averagePace;
			this.calories = response.lifetimeTotals.calorie;
			this.duration = response.lifetimeTotals.duration;
			this.runs = response.lifetimeTotals.run;
			this.lastUpdated = response.lifetimeTotals.lastUpdated;
	
			getLongestRecord().setValue(response.lifetimeTotals.longestRunDuration);
			getFurthestRecord().setValue(response.lifetimeTotals.runFarthest);
	
			getFastest1KRecord().setValue(response.lifetimeTotals.fastest1K);
			getFastestMileRecord().setValue(response.lifetimeTotals.fastest1M);
			getFastest5KRecord().setValue(response.lifetimeTotals.fastest5K);
			getFastest10KRecord().setValue(response.lifetimeTotals.fastest10K);
			getFastestHalfMarathonRecord().setValue(response.lifetimeTotals.fastestHalfMarathon);
			getFastestMarathonRecord().setValue(response.lifetimeTotals.fastestMarathon);
		}catch(NullPointerException e){
			Log.d(TAG, "hydrateWith(Activities activities): some value of activities.lifetimeTotals is null. Most likely this user has no activity synched.");
		}
	}
	
	
	/**
	 * Returns the HashMap's values view, in no set order; getOrderedRecords gives a fixed order.
	 */
	public Collection<Record> getRecords() {
		return records.values();
	}
	
	public Record getRecord(String key) {
		return records.get(key);
	}

	/**
	 * Merges by name: an existing entry keeps its identity and unit fields but takes value, run
	 * and date from the argument; a new name stores the argument object itself.
	 */
	public void updateRecord(Record record) {
		Record existingRecord = records.get(record.getName());
		if(existingRecord != null){
			existingRecord.setValue(record.getValue());
			existingRecord.setRun(record.getRun());
			existingRecord.setDate(record.getDate());
		} else {
			records.put(record.getName(), record);
		}
	}
	
	/**
	 * Sets only the value; run and date stay unchanged, and nothing happens if the furthest entry
	 * is absent.
	 */
	public void updateRunningFurthestRecord(float distanceKms){
		Record record = records.get(RunningAchievements.RUNNING_AGG_FURTHEST.code);
		if(record != null){
			record.setValue(distanceKms);
		}
	}
		

	/**
	 * Walks orderedRecords and keeps only entries that are present and pass isOverMinimum, so with
	 * the all-zero defaults the list is empty.
	 */
	public List<Record> getOrderedRecords() {

		List<Record> orderedRecordsList = new Vector<Record>();
		for (RunningAchievements achievement : orderedRecords ) {
			Record record = records.get(achievement.code);
			if(record != null && record.isOverMinimum()){
				orderedRecordsList.add(record);
			}
		}
		return orderedRecordsList;
	}

	/**
	 * Replaces the whole map and drops the seeded defaults; when two records in the list share a
	 * name, the later one wins.
	 */
	public void setRecords(List<Record> list) {
		records = new HashMap<String, Record>();
		for (Record record : list) {
			records.put(record.getName(), record);
		}
	}

	/**
	 * Unlike getOrderedRecords it neither filters by isOverMinimum nor skips missing entries, so
	 * the list always has six elements, and any of them may be null.
	 */
	public List<Record> getFastestRecords() {
		
		List<Record> fastestList = new Vector<Record>();
		for (RunningAchievements achievement : fastestRecords) {
			fastestList.add(records.get(achievement.code));
		}
		Log.w(TAG, "FASTEST RECORDS " + fastestList.size());
		return fastestList;
	}

	public List<Trophy> getTrophies() {
		return trophies;
	}

	public void setTrophies(List<Trophy> trophies) {
		this.trophies = trophies;
	}

	public List<ActivityStats> getActivityStats() {
		return activityStats;
	}

	/**
	 * Linear scan that returns the first entry whose type is exactly "running", or null if none
	 * matches.
	 */
	public ActivityStats getRunningActivityStats() {
		ActivityStats runningActivityStats = null;
		for (ActivityStats activityStat : activityStats) {
			if ("running".equals(activityStat.getType())){
				runningActivityStats = activityStat;
				break;
			}
		}
		return runningActivityStats;
	}
	
	public void setActivityStats(List<ActivityStats> activityStats) {
		this.activityStats = activityStats;
	}
	
	public void setFriendsCount( int count ) {
		this.friendsCount = count;
	}
	
	public int getFriendsCount() {
		return friendsCount;
	}

	public int getTrophiesCount() {
		return trophiesCount;
	}

	public void setTrophiesCount(int trophiesCount) {
		this.trophiesCount = trophiesCount;
	}
	
	public long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * Delegates to super.clone and returns null if that throws CloneNotSupportedException.
	 */
	@Override
	public ProfileStats clone() {
		ProfileStats clone = null;
		try {
			clone = (ProfileStats) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return clone;		
	}
}
