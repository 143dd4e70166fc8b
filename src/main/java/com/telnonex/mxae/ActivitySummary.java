package com.telnonex.mxae;

/**
 * Summary of an activity: steps taken, distance traveled, calories burned and active time.
*/
public class ActivitySummary {
    
    /** The number of steps accumulated during this particular activity */
    public int stepCount; 
    
    /** distance traveled in meters */
    public double distanceM; 
    
    /** calories burned */
    public int calories;
    
    /** The amount of time the participant was physically active, in seconds */
    public double activeTimeS;

    /** Create a new instance with default values */
    public ActivitySummary()
    {
        stepCount = 0;
        distanceM = 0.0;
        calories = 0;
        activeTimeS = 0.0;
    }
    
    //Deep-copy constructor
    ActivitySummary(ActivitySummary that) {
        this.stepCount = that.stepCount;
        this.distanceM = that.distanceM;
        this.calories = that.calories;
        this.activeTimeS = that.activeTimeS;
    }

    @Override
    public String toString() {
        // getClass() gives the runtime class, so a subclass that calls super.toString() prints its
        // own name twice.
        StringBuilder sb = new StringBuilder(getClass().getName() + " with: ");
        sb.append("\n\tstepCount = " + stepCount);
        sb.append("\n\tdistanceM = " + distanceM);
        sb.append("\n\tcalories = " + calories);
        sb.append("\n\tactiveTimeS = " + activeTimeS);
        return sb.toString();
    }
}
