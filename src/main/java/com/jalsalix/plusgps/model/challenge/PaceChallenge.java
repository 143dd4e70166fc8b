package com.jalsalix.plusgps.model.challenge;

import com.jalsalix.plusgps.dataprovider.MotionXRunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.temp.Log;

/**
 * Class to store the goals of a pace challenge after running.
 * 
 */
public class PaceChallenge extends RunChallenge {

    private static final long serialVersionUID = 4126556983527052793L;
    
    private static final String TAG = MotionXRunProvider.class.getSimpleName();

    /**
     * Offsets of the last checkpoint, set in getProgress. checkCompleted measures distance and
     * time since these offsets, and startProgress puts both back to zero.
     */
    private float oldTempDistance = 0;
    private float oldTempTime = 0;
    
    private final double VALUE_TO_GOAL_TO_SHOW_POWERSONG_OVERLAY = 0.125;   // An eighth of a mile
    
    private final double MINIMUM_GOAL_TO_SHOW_POWERSONG_OVERLAY = 0.25;     // Quarter of a mile

    /**
     * The constructor.
     * 
     * @param durationUnit The unit to set the duration value.
     * @param durationValue Time in which the distance should be traveled.
     * @param difficulty Difficulty to complete this challenge.
     * @param distanceUnit The unit to set the distance value.
     * @param distanceValue Distance to be traveled.
     * @param name The name of the challenge.
     * @param record The record run. 
     */
    public PaceChallenge(Unit durationUnit, float durationValue, RunDifficulty difficulty, 
            Unit distanceUnit, float distanceValue,  
            String name, Record record) {
        this.name = name;
        nextMove = true;
        // In a pace challenge, goal holds the allowed time and distance holds the length to cover
        // within it.
        this.goal = new UnitValue(durationUnit, durationValue);
        this.type = RunType.PACE;
        this.difficulty = difficulty;
        this.distance = new UnitValue(distanceUnit, distanceValue);
        this.record = record;
    }

    /**
     * The constructor.
     * 
     * @param durationUnit The unit to set the duration value.
     * @param durationValue Time in which the distance should be traveled.
     * @param difficulty Difficulty to complete this challenge.
     * @param distanceUnit The unit to set the distance value.
     * @param distanceValue Distance to be traveled.
     * @param name The name of the challenge.
     * @param completed A flag indicating if the user completed this challenge.
     * @param attempts Number of times the user has tried to complete this challenge.     
     */
    public PaceChallenge(Unit durationUnit, float durationValue, RunDifficulty difficulty, 
            Unit distanceUnit, float distanceValue,  
            String name, boolean completed, int attempts) {
        // definedByUser keeps its default of false, and nextMove stays true from the delegated
        // constructor.
        this(durationUnit, durationValue, difficulty, distanceUnit, distanceValue, name, (Record)null);
        this.name = name;
        this.completed = completed;
        this.attempts = attempts;
    }

    /**
     * The constructor.
     * 
     * @param durationUnit The unit to set the duration value.
     * @param durationValue Time in which the distance should be traveled.
     * @param difficulty Difficulty to complete this challenge.
     * @param distanceUnit The unit to set the distance value.
     * @param distanceValue Distance to be traveled.
     * @param name The name of the challenge.
     * @param definedByUser A flag indicating if the user defined this challenge or it was system's.
     * @param completed A flag indicating if the user completed this challenge.
     * @param attempts Number of times the user has tried to complete this challenge.
     * @param nextMove A flag indicating if this challenge should be presented as the next challenge.
     * @param record The record run. 
     */
    public PaceChallenge(Unit durationUnit, float durationValue, RunDifficulty difficulty, 
        Unit distanceUnit, float distanceValue,  
        String name, boolean definedByUser, boolean completed, int attempts, boolean nextMove, Record record) {
        this(durationUnit, durationValue, difficulty, distanceUnit, distanceValue, name, record);
        this.definedByUser = definedByUser;
        this.completed = completed;
        this.attempts = attempts;
        this.nextMove = nextMove;
        this.record = record;
    }

    /**
     * 
     * @return The duration value.
     */
    public float getValue(){
        return goal.value;
    }

    /**
     * 
     * @return The distance value.
     */
    public UnitValue getDistance(){
        return distance;
    }
    
    /**
     * Sets the distance to be traveled.
     * 
     * @param unitValue
     */
    public void setDistance(UnitValue unitValue){
        this.distance = unitValue;
    }
        
    /**
     * Creates a clone of this challenge. 
     */
    @Override
    public Object clone(){
        // The copy gets a new goal, but its checkpoint offsets start at zero rather than copying
        // this instance's.
        return new PaceChallenge(goal.unit, goal.value, difficulty, distance.unit, distance.value, name, 
                        definedByUser, completed, attempts, nextMove, record);
    }
    
    /**
     * Evaluates if the input traveled value satisfies the challenge goal. 
     * 
     * @param distance
     * @param duration
     * 
     * @return <code>true</code> if the goal was effectively satisfied, <code>false</code> otherwise.
     */
    @Override
    public boolean checkCompleted(UnitValue distance, UnitValue duration){
        Log.d(TAG, distance.convertTo(this.distance.unit) + "/" + this.distance.value);
        Log.d(TAG, duration.convertTo(goal.unit) + "/" + goal.value);
        
        float dis = distance.convertTo(this.distance.unit);
        float dur = duration.convertTo(goal.unit);
        
        Log.d(TAG, ""+(dis - oldTempDistance) + "/" + this.distance.value);
        Log.d(TAG, ""+(dur - oldTempTime) + "/" + goal.value);
        
        // Both limits apply to the stretch since the last checkpoint. For a 1 km target in 6 min
        // with zero offsets, 1.0 km at 5.5 min completes, but 1.0 km at 6.5 min does not.
        completed = (dis - oldTempDistance) >= this.distance.value
            && (dur - oldTempTime) <= goal.value;
        return completed;
    }
    
    /**
     * Call this before a new run; otherwise the offsets from the previous run carry over into
     * checkCompleted.
     */
    public void startProgress () {
        oldTempDistance = 0;
        oldTempTime = 0;
    }
    
    /**
     * Returns the challenge progress.
     * 
     * @param distance
     * @param duration
     * 
     * @return The relation between the distance value in this PaceChallenge instance and the 
     * input "traveled" value normalized to this instance's distance unit. 
     * (Distance traveled / Distance goal)
     */
    @Override
    public float getProgress(UnitValue distance, UnitValue duration){
      
        float dis = distance.convertTo(this.distance.unit);
        float dur = duration.convertTo(goal.unit);
        
        // Every call where the distance since the offset reaches the target adds one target
        // distance to the offset and records the current time. checkCompleted reads these offsets,
        // so calling it before or after this method on the same sample changes its result.
        if (dis - oldTempDistance >= this.distance.value) {
            oldTempDistance += this.distance.value;
            oldTempTime = dur;
        }
        
        Log.w(TAG, "TEMP DISTANCE " + dis + " / DISTANCE VALUE " + this.distance.value + " / OLD TEMP DISTANCE " 
            + oldTempDistance + " RETURN " + dis / this.distance.value);
        // Uses total distance, not the distance since the offset, and is not clamped. 2.5 km
        // against a 1 km target gives 2.5.
        return dis / this.distance.value; 
    }
    
    /**
     * Returns the challenge shadow progress.
     * 
     * @param duration
     * 
     * @return The relation between the time value in this PaceChallenge instance and the 
     * input "traveled" value normalized to this instance's duration unit. 
     * (Time traveled / Time goal)
     */
    public float getShadowProgress(UnitValue duration){
        float durAux = duration.convertTo(goal.unit);

        Log.w(TAG, "TEMP DURATION " + (durAux - oldTempTime) + " / DURATION VALUE " + this.goal.value);
        
        // Elapsed time over the goal time, not reduced by the offset. 15 min of a 30 min goal
        // gives 0.5.
        return durAux / this.goal.value; 
    }
    
    @Override
    protected float getCrushRatio(){
        return 0.9f;
    }
    
    @Override
    protected float getDestroyRatio(){
        return 0.8f;
    }
    
    /**
     * Indicates if it is time to show the powersong
     * 
     * @param duration
     * @param distance
     */
    @Override
    public boolean isInPowersongZone(UnitValue duration, UnitValue distance) {
        // Same window as the distance challenge, applied to the distance target: at least 0.25 mi,
        // and active while less than 0.125 mi of it remains.
        float distanceInMiles = distance.convertTo(Unit.mi);
        float goalDistanceInMiles = getDistance().convertTo(Unit.mi);
              
        // Validation: Challenge goal of at least 1/4 mile
        // Activate PowerSong in the last 1/8 of a mile
        return (goalDistanceInMiles >= MINIMUM_GOAL_TO_SHOW_POWERSONG_OVERLAY &&
            (goalDistanceInMiles - distanceInMiles > 0) && 
        (goalDistanceInMiles - distanceInMiles < VALUE_TO_GOAL_TO_SHOW_POWERSONG_OVERLAY)); 
    }
}
