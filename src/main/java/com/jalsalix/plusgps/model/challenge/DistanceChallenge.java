package com.jalsalix.plusgps.model.challenge;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.run.RunType;

/**
 * RunChallenge of type DISTANCE 
 * 
 */
public class DistanceChallenge extends RunChallenge {

    private static final long serialVersionUID = -3228472822932371034L;

    /**
     * Both thresholds are in miles. isInPowersongZone converts to Unit.mi before comparing with
     * them.
     */
    private final double VALUE_TO_GOAL_TO_SHOW_POWERSONG_OVERLAY = 0.125;   // An eighth of a mile
    
    private final double MINIMUM_GOAL_TO_SHOW_POWERSONG_OVERLAY = 0.25;     // Quarter of a mile
    /**
     * The constructor
     * 
     * @param unit The unit to set the distance value.
     * @param value Distance to be covered in the running mode.
     * @param difficulty Difficulty to complete this challenge.
     * @param name The name of the challenge.
     * @param record The record.
     */
    public DistanceChallenge(Unit unit, float value, RunDifficulty difficulty, String name, Record record) {
        // Starts as the next move. The longer constructors delegate here and then overwrite
        // nextMove and the other flags.
        this.name = name;
        nextMove = true;
        this.goal = new UnitValue(unit, value);
        this.type = RunType.DISTANCE;
        this.difficulty = difficulty;
        this.record = record;
    }

    /**
     * The constructor
     * 
     * @param unit The unit to set the distance value.
     * @param value Distance to be covered in the running mode.
     * @param difficulty Difficulty to complete this challenge.
     * @param name The name of the challenge.
     * @param definedByUser A flag indicating if the user defined this challenge or it was system's.
     * @param completed A flag indicating if the user completed this challenge.
     * @param attempts Number of times the user has tried to complete this challenge.
     */
    public DistanceChallenge(Unit unit, float value, RunDifficulty difficulty,
            String name, boolean definedByUser, boolean completed, int attempts) {
        
        this(unit, value, difficulty, name, null);
        this.definedByUser = definedByUser;
        this.completed = completed;
        this.attempts = attempts;
        
    }

    /**
    * The constructor.
    * 
    * @param unit The unit to set the distance value.
    * @param value Distance to be covered in the running mode.
    * @param difficulty Difficulty to complete this challenge.
    * @param name The name of the challenge.
    * @param definedByUser A flag indicating if the user defined this challenge or it was system's.
    * @param completed A flag indicating if the user completed this challenge.
    * @param attempts Number of times the user has tried to complete this challenge.
    * @param nextMove A flag indicating if this challenge should be presented as the next challenge
    * @param record The record.
    */
    public DistanceChallenge(Unit unit, float value, RunDifficulty difficulty,
            String name, boolean definedByUser, boolean completed, int attempts, boolean nextMove, Record record) {
        
        this(unit, value, difficulty, name, record);
        this.definedByUser = definedByUser;
        this.completed = completed;
        this.attempts = attempts;
        this.nextMove = nextMove;
        this.record = record;
    }
    
    /**
     * 
     * @return The distance value.
     */
    public float getValue(){
        return goal.value;
    }
    
    /**
     * Sets the distance to be traveled, in miles.
     * 
     * @param value
     */
    public void setMiles(float value){
        // Changes the existing goal in place. These setters rely on goal being non-null, which
        // every constructor ensures.
        goal.unit = Unit.mi;
        goal.value = value;
    }

    /**
     * Sets the distance to be traveled, in kilometers.
     * 
     * @param value
     */
    public void setKm(float value){
        goal.unit = Unit.km;
        goal.value = value;
    }

    /**
     * Sets the distance to be traveled, in meters.
     * 
     * @param value
     */
    public void setMeters(float value){
        goal.unit = Unit.m;
        goal.value = value;
    }
    
    /**
     * Creates a clone of this challenge.
     */
    @Override
    public Object clone(){
        // The constructor builds a new UnitValue, so getChallengeForDifficulty can scale the
        // copy's goal without changing this instance.
        return new DistanceChallenge(goal.unit, goal.value, difficulty, name, definedByUser, completed, attempts, nextMove, 
                        record);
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
        // Strictly greater: a distance that compareTo finds exactly equal to the goal does not
        // complete the challenge.
        completed = distance.compareTo(goal) > 0;
        return completed;
    }

    /**
     * Returns the challenge progress.
     * 
     * @param distance
     * @param duration
     * 
     * @return The relation between the distance value in this DistanceChallenge instance and the 
     * input "traveled" value normalized to this instance's distance unit. 
     * (Distance traveled / Distance goal)
     */
    @Override
    public float getProgress(UnitValue distance, UnitValue duration){
        // Not clamped, so covering 6 km of a 5 km goal gives 1.2. A goal value of zero gives
        // infinity or NaN.
        return distance.convertTo(goal.unit) / goal.value;
    }
   
    /**
     * Indicates if it is time to show the powersong
     * 
     * @param duration
     * @param distance
     */
    @Override
    public boolean isInPowersongZone(UnitValue duration, UnitValue distance) {
        // True only for goals of at least 0.25 mi, and only while the goal minus the second
        // argument, both in miles, is strictly between 0 and 0.125. For a 1 mi goal, that argument
        // must lie strictly between 0.875 and 1.0.
        float distanceInMiles = distance.convertTo(Unit.mi);
        float goalDistanceInMiles = goal.convertTo(Unit.mi);
              
        // Validation: Challenge goal of at least 1/4 mile
        // Activate PowerSong in the last 1/8 of a mile
        return (goalDistanceInMiles >= MINIMUM_GOAL_TO_SHOW_POWERSONG_OVERLAY &&
            (goalDistanceInMiles - distanceInMiles > 0) && 
        (goalDistanceInMiles - distanceInMiles < VALUE_TO_GOAL_TO_SHOW_POWERSONG_OVERLAY)); 
    }
}
