/*
 * Carries the totals of one pedometer step segment as a value fixed at construction, which
 * identifies itself as event type 3 and answers the StepData getters from its fields.
 */
package unnamed;

/**
 * Step data event (type 3): the totals of one step segment from the pedometer.
 */
public class MotionSummary extends SensorEvent2 implements StepData
{
    private final int stepCount;
    private final int activityTime;
    private final int calories;
    private final int distance;

    /**
     * Stores the four totals as given, with no range checks, so zero or negative values pass
     * through unchanged.
     */
    public MotionSummary(int stepCount, int activityTime, int calories, int distance)
    {
        this.stepCount = stepCount;
        this.activityTime = activityTime;
        this.calories = calories;
        this.distance = distance;
    }

    /**
     * Returns the same constant for every instance, whatever its totals.
     */
    public int getEventType()
    {
        return 3;
    }

    public int getStepCount()
    {
        return stepCount;
    }

    public int getActivityTime()
    {
        return activityTime;
    }

    public int getCalories()
    {
        return calories;
    }

    public int getDistance()
    {
        return distance;
    }
}
