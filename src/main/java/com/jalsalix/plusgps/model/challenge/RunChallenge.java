package com.jalsalix.plusgps.model.challenge;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.run.RunType;

import java.io.Serializable;

/**
 * The goal(s) of a run.
 */
@DatabaseTable
public class RunChallenge extends AbstractModel implements Serializable, Cloneable {

    private static final long serialVersionUID = -5082640924220142709L;

    
    static final String TAG = RunChallenge.class.getSimpleName();
    /**
     * Indicates the type of challenge.
     */
    @DatabaseField
    protected RunType type;

    /**
     * Indicates the challenge's difficulty.
     */
    @DatabaseField
    protected RunDifficulty difficulty;
    
    /**
     * The distance associated with this run challenge, it is different than the distance covered.
     * This value should be NULL for all the run challenges that do not have a distance other than
     * the distance traveled.
     */
    protected UnitValue distance;
    /**
     * distance and goal are not columns themselves. These flat columns hold them:
     * populateForStorage fills them before saving, and populateForLoad rebuilds the objects from
     * them.
     */
    @DatabaseField
    private float distanceValue;
    @DatabaseField
    private Unit distanceUnit;

    /**
     * The goal value.
     */
    protected UnitValue goal;    
    /**
     * Flat storage for goal, kept in step by populateForStorage and populateForLoad.
     */
    @DatabaseField
    private float goalValue;
    @DatabaseField
    private Unit goalUnit;    
    
    /**
     * The challenge name.
     */
    @DatabaseField
    protected String name;
    
    /**
     * Indicates if the challenge has been completed.
     */
    @DatabaseField
    protected boolean completed = false;

    /**
     * Indicates the number of times this challenge have been attempted by the user.
     */
    @DatabaseField
    protected int attempts = 0;
    
    /**
     * Indicates if this challenge was defined by the user. If <code>false</code> then this was a system's challenge.
     */
    @DatabaseField
    protected boolean definedByUser = false;    
    
    /**
     * Indicates if this is the next system's recommended run to complete. If this is set to <code>true</code> then
     * this goal will be presented.
     */
    @DatabaseField(columnName = "next_move")
    protected boolean nextMove = false;
  
    /**
     * It represents the run the user did
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    protected Record record;

    /**
     * ORMLite needs a no-argument constructor to build rows; the fields keep their declared
     * defaults.
     */
    public RunChallenge(){
        
    }

    /**
     * Sets the goal's value. This method is intended for child classes to verify the type of the "value" 
     * input parameter
     * @param value
     */
    public void setValue (float value){
        // Does nothing when there is no goal, as with a basic challenge.
        if(goal != null){
            goal.value = value;
        }
    }

    /**
     * Sets the goal's unit. This method is intended for child classes to verify the type of the "unit" 
     * input parameter
     * 
     * @param unit
     */
    public void setUnit (Unit unit){
        if(goal != null){
            goal.unit = unit;
        }
    }

    /**
     * @return the goal
     */
    public UnitValue getGoal() {
        return goal;
    }

    /**
     * @param goal the goal to set
     */
    public void setGoal(UnitValue goal) {
        // Subclasses may refuse this; BasicChallenge throws.
        this.goal = goal;
    }

    /**
     * @return the type
     */
    public RunType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(RunType type) {
        this.type = type;
    }

    /**
     * @return the difficulty
     */
    public RunDifficulty getDifficulty() {
        return difficulty;
    }

    /**
     * @param difficulty the difficulty to set
     */
    public void setDifficulty(RunDifficulty difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * @return the record
     */
    public Record getRecord() {
        return record;
    }

    /**
     * @param record the record to set
     */
    public void setRecord(Record record) {
        this.record = record;
    }

    /**
     * @return the definedByUser
     */
    public boolean isDefinedByUser() {
        return definedByUser;
    }

    /**
     * @param definedByUser the definedByUser to set
     */
    public void setDefinedByUser(boolean definedByUser) {
        this.definedByUser = definedByUser;
    }

    /**
     * Overridden method to put the columns variables
     * 
     */
    @Override
    public void populateForStorage() {
        // A null goal or distance clears the matching columns, so it stays absent on reload.
        if(goal != null){
            goalUnit = goal.unit;
            goalValue = goal.value;
        } else {
            goalUnit = null;
            goalValue = 0;
        }
        if(distance != null){
            distanceUnit = distance.unit;
            distanceValue = distance.value;
        } else {
            distanceUnit = null;
            distanceValue = 0;
        }
    }

    /**
     * Overridden method to populate the objects back 
     * 
     */
    @Override
    public void populateForLoad() {
        super.populateForLoad();
               
        // Only the unit column decides presence. A null unit leaves goal or distance as they are,
        // whatever value is stored.
        if(goalUnit != null){
            goal = new UnitValue(goalUnit, goalValue);
        }
        if(distanceUnit != null){
            distance = new UnitValue(distanceUnit, distanceValue);
        }
    }
    
    /**
     * Reads the flat columns rather than goal and distance, so it works on a row loaded before
     * populateForLoad. The id is copied so the result maps to the same row. A type without its own
     * case yields a BasicChallenge with no goal.
     */
    public static RunChallenge createSubclassFromChallenge(RunChallenge challenge){
        RunChallenge newChallenge = new BasicChallenge();

        if (challenge.type != null) {
            switch (challenge.type) {
            case DISTANCE:
                newChallenge = new DistanceChallenge(challenge.goalUnit, 
                    challenge.goalValue, challenge.difficulty, challenge.name, challenge.definedByUser, challenge.completed,
                    challenge.attempts, challenge.nextMove, challenge.record);
                break;
            case TIMED:
                newChallenge = new TimedChallenge(challenge.goalUnit, 
                    challenge.goalValue, challenge.difficulty, challenge.name, challenge.definedByUser, challenge.completed,
                    challenge.attempts, challenge.nextMove, challenge.record);
                break;
            case PACE:
                newChallenge = new PaceChallenge(challenge.goalUnit, 
                    challenge.goalValue, challenge.difficulty, challenge.distanceUnit, challenge.distanceValue, challenge.name, 
                        challenge.definedByUser, challenge.completed, challenge.attempts, challenge.nextMove, challenge.record);
                
                break;
            default:
                newChallenge = new BasicChallenge();
                break;
            }
        }
        
        newChallenge.id = challenge.id;
        return newChallenge;
    }
    
    
    /**
     * Copies this challenge and scales the copy's goal by the subclass ratio; other difficulties
     * keep the goal as it is. The base ratios raise the goal: 5 km becomes 5.5 km for CRUSH and 6
     * km for DESTROY. Subclass clones build a new goal, so this instance is left unchanged.
     */
    public RunChallenge getChallengeForDifficulty(RunDifficulty difficulty){
        RunChallenge challenge = null;

        try{
            //TODO test if this behaves as expected
            challenge = (RunChallenge) this.clone();
            switch (difficulty) {
            case CRUSH:
                challenge.goal.value *= getCrushRatio();
                break;
            case DESTROY:
                challenge.goal.value *= getDestroyRatio();
                break;
            default:
                break;
            }
            challenge.difficulty = difficulty;
        }        
        catch(CloneNotSupportedException e){
            challenge = this; //TODO do something else. 
        }
        
        return challenge;
    }
    
    protected float getCrushRatio(){
        return 1.1f;
    }
    
    protected float getDestroyRatio(){
        return 1.2f;
    }

    /**
     * Returns the challenge name.
     * @return The challenge name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the challenge name.
     * @param name The challenge name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Indicates if the challenge has been completed.
     * @return <code>true</code> if the challenge has been completed, <code>false</code> otherwise.
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Indicates the number of times this challenge have been attempted by the user.
     * @return The number of times this challenge have been attempted by the user.
     */
    public int getAttempts() {
        return attempts;
    }

    /**
     * Increments the number challenges attempts.
     */
    public void addAttempt() {
        attempts++;
    }
    

    /**
     * Returns the completeness status.
     * 
     * @return <code>true</code> if the goal was effectively satisfied, <code>false</code> otherwise.
     */
    public boolean checkCompleted(UnitValue distance, UnitValue duration){
        // Default for challenges without a goal: never completed. Subclasses override this.
        return false;
    }

    /**
     * Default progress of 0 for challenges without a goal.
     */
    public float getProgress(UnitValue distance, UnitValue duration){
        return 0;
    }
    
    /**
     * Indicates if it is time to show the powersong
     * 
     * @param duration
     * @param distance
     */
    public boolean isInPowersongZone(UnitValue duration, UnitValue distance) {
        return false;
    }
    
    /**
     * Uses the same fields as equals, so equal challenges hash alike. Name, completion, attempts,
     * nextMove and record are left out of both.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((difficulty == null) ? 0 : difficulty.hashCode());
        result = prime * result + ((distance == null) ? 0 : distance.hashCode());
        result = prime * result + ((goal == null) ? 0 : goal.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact class, so a DistanceChallenge never equals a TimedChallenge or a
        // plain RunChallenge, even with matching fields.
        if (getClass() != obj.getClass())
            return false;
        RunChallenge other = (RunChallenge) obj;
        if (difficulty != other.difficulty)
            return false;
        if (distance == null) {
            if (other.distance != null)
                return false;
        }
        else if (!distance.equals(other.distance))
            return false;
        if (goal == null) {
            if (other.goal != null)
                return false;
        }
        else if (!goal.equals(other.goal))
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    /**
     * Creates a clone of this challenge. Not supported here; subclasses override this method
     * to copy their values.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {        
        // Subclasses with a goal override this to return a fresh copy. Here and in BasicChallenge
        // it throws, and getChallengeForDifficulty catches the exception.
        throw new CloneNotSupportedException();
    }

}
