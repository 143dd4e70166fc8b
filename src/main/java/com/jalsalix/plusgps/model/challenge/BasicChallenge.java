package com.jalsalix.plusgps.model.challenge;

import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.run.RunType;

/**
 * RunChallenge of type BASIC. 
 * 
 */
public class BasicChallenge extends RunChallenge{

    private static final long serialVersionUID = 9034621418043600514L;

    /**
     * The constructor
     * 
     */
    public BasicChallenge(){
        // The basic challenge has no goal. Base setValue and setUnit skip a null goal, and setGoal
        // below throws, so the goal stays null.
        goal = null;
        type = RunType.BASIC;
        difficulty = RunDifficulty.BEAT;
        definedByUser = true;
    }

    /**
     * The constructor.
     * 
     * @param name A custom name.
     */
    public BasicChallenge(String name){
        this();
        this.name = name;
    }
    
    /**
     * Sets the goal value. Override this method so no one can attempt to set the goal of this instance. 
     */
    @Override
    public void setGoal(UnitValue goal){
        throw new UnsupportedOperationException("The basic challenge has no goal");
    }

    /**
     * Cloning is not supported for the basic challenge.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Because this throws, getChallengeForDifficulty cannot build a scaled copy of a basic
        // challenge.
        throw new CloneNotSupportedException();
    }    
        
}
