package com.jalsalix.plusgps.model.challenge;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.temp.Log;

/**
 * Challenge of type Duration, with value and unit.
 * 
 */
public class TimedChallenge extends RunChallenge {

    private static final long serialVersionUID = -5183963169403707647L;

    /**
     * Both values are in seconds; isInPowersongZone converts to Unit.s before comparing with them.
     */
    private final int VALUE_TO_GOAL_TO_SHOW_POWERSONG_OVERLAY = 55;   // Seconds

    private final int MINIMUM_GOAL_TO_SHOW_POWERSONG_OVERLAY = 120;     // Seconds

    /**
    * The constructor.
    * 
    * @param unit The unit to set the duration value.
    * @param value Duration of the run.
    * @param difficulty Difficulty to complete this challenge.
    * @param name The name of the challenge.
    * @param record The record run. 
    */
    public TimedChallenge(Unit unit, float value, RunDifficulty difficulty, String name, Record record) {
        this.name = name;
        // Starts as the next move. The longer constructors delegate here and then overwrite
        // nextMove and the other flags.
        nextMove = true;
        this.goal = new UnitValue(unit, value);
        this.type = RunType.TIMED;
        this.difficulty = difficulty;
        this.record = record;
    }

    public TimedChallenge(Unit unit, float value, RunDifficulty difficulty, String name, boolean definedByUser,
            boolean completed, int attempts) {
        this(unit, value, difficulty, name, (Record)null);
        this.definedByUser = definedByUser;
        this.completed = completed;
        this.attempts = attempts;
    }

    /**
     * The constructor.
     * 
     * @param unit The unit to set the duration value.
     * @param value Duration of the run.
     * @param difficulty Difficulty to complete this challenge.
     * @param name The name of the challenge.
     * @param definedByUser A flag indicating if the user defined this challenge or it was system's.
     * @param completed A flag indicating if the user completed this challenge.
     * @param attempts Number of times the user has tried to complete this challenge.
     * @param nextMove A flag indicating if this challenge should be presented as the next challenge
     * @param record The record run.
     */
    public TimedChallenge(Unit unit, float value, RunDifficulty difficulty,
            String name, boolean definedByUser, boolean completed, int attempts, boolean nextMove, Record record) {
        this(unit, value, difficulty, name, record);
        this.definedByUser = definedByUser;
        this.completed = completed;
        this.attempts = attempts;
        this.nextMove = nextMove;
        this.record = record;
    }

    
    public float getValue(){
        return goal.value;
    }
    
    @Override
    public void setValue (float value){
        // No null check, unlike the base; every constructor here sets goal.
        goal.value = value;
    }

    /**
     * Creates a clone of this challenge.
     */
    @Override
    public Object clone(){
        // The constructor builds a new UnitValue, so scaling the copy's goal leaves this instance
        // unchanged.
        return new TimedChallenge(goal.unit, goal.value, difficulty, name, definedByUser, completed, attempts, nextMove,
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
        // Strictly greater: a duration that compareTo finds exactly equal to the goal does not
        // complete the challenge.
        completed = duration.compareTo(goal) > 0;
        return completed;
    }

    /**
     * Returns the challenge progress.
     * 
     * @param distance
     * @param duration
     * 
     * @return The relation between the duration value in this TimeChallenge instance and the 
     * input "traveled" value normalized to this instance's duration unit. 
     * (Duration traveled / Duration goal)
     */

    @Override
    public float getProgress(UnitValue distance, UnitValue duration){
        Log.w(TAG, "duration " + duration.value);
        float dur = duration.convertTo(goal.unit);

        Log.w(TAG, "current " + dur);
        Log.w(TAG, "GET PROGRESS - TIME - GOAL " + goal.unit + " / " + duration.unit);
        // Not clamped, so 45 min against a 30 min goal gives 1.5. A goal value of zero gives
        // infinity or NaN.
        return dur / this.goal.value; 
    }
    
    /**
     * Indicates if it is time to show the powersong
     * 
     * @param duration
     * @param distance
     */
    @Override
    public boolean isInPowersongZone(UnitValue duration, UnitValue distance) {        
        // True only for goals of at least 120 s, and only while the goal minus the first argument,
        // both in seconds, is strictly between 0 and 55. For a 30 min goal of 1800 s, that
        // argument must lie strictly between 1745 and 1800.
        float duracionEnUnidadDelChallenge = duration.convertTo(Unit.s);
        float duracionGoalEnUnidadChallenge = goal.convertTo(Unit.s);
        
        return (duracionGoalEnUnidadChallenge >= MINIMUM_GOAL_TO_SHOW_POWERSONG_OVERLAY &&
            (duracionGoalEnUnidadChallenge - duracionEnUnidadDelChallenge > 0) && 
            (duracionGoalEnUnidadChallenge - duracionEnUnidadDelChallenge < 
                                                VALUE_TO_GOAL_TO_SHOW_POWERSONG_OVERLAY));
    }
}
