package com.jalsalix.plusgps.util;

/**
 * Calculates the calories burned during running or walking.
 * 
 *
 */
public class CalorieCalculator {
    
    /**
     * duration is in milliseconds and distance is multiplied by 1000 to get meters. For example,
     * 1,800,000 ms and 2.4 give 30 minutes at 80 m/min. Under one second, minutes is zero and
     * zero calories are returned.
     */
    private static final float WALKING_SPEED_MAX = 99.243f; // meters per minute
    private static final float TRANSITION_SPEED_MAX = 134.112f; // meters per minute
    
    private CalorieCalculator()
    {
        
    }
    
    public static CalorieCalculator getInstance()
    {
        return SINGLETON.INSTANCE;
    }
    
    /**
     * @param duration
     * @param weight
     * @param distance
     * @return Calories burned for the given duration and distance
     */
    public float caloriesBurned(final int duration, final float weight, final float distance)
    {
        // duration in minutes, counted from whole seconds
        final float minutes = duration / 1000 / 60.0f;
        if (minutes == 0)
        {
            return 0f;
        }

        // average speed in meters per minute
        final float metersPerMinute = 1000 * distance / minutes;
        
        // return the calculated number of calories burned.
        return metersPerMinute <= WALKING_SPEED_MAX ? walking(minutes, weight, metersPerMinute) :
        	metersPerMinute <= TRANSITION_SPEED_MAX ? transition(minutes, weight, metersPerMinute) :
        		running(minutes, weight, metersPerMinute);
    }
    
    private float walking(float minutes, float weight, float metersPerMinute)
    {
        // Example: weight 70 for 30 minutes at 80 m/min gives 0.35 * 30 * 11.5 = 120.75.
        return (weight / 200f) * minutes * ((0.1f * metersPerMinute) + 3.5f);
    }
    
    private float transition(float minutes, float weight, float metersPerMinute)
    {
        return (weight / 200f) * minutes * ((0.4084f * metersPerMinute) - 27.1018f);
    }
    
    private float running(float minutes, float weight, float metersPerMinute)
    {
        return (weight / 200f) * minutes * ((0.1898f * metersPerMinute) + 2.209f);
    }
    
    /**
     * The holder class is loaded on the first getInstance call, so the instance is created once
     * and lazily.
     */
    private static final class SINGLETON
    {
        private static final CalorieCalculator INSTANCE = new CalorieCalculator();
    }

}
