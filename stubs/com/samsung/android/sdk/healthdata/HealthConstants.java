/*
 * Stand-in for com.samsung.android.sdk.healthdata.HealthConstants of the Samsung Health data SDK:
 * the names of the data types and their properties.
 */
package com.samsung.android.sdk.healthdata;

public class HealthConstants {

    public interface Common {
        String UUID = "datauuid";
    }

    public interface Exercise extends Common {
        String HEALTH_DATA_TYPE = "com.samsung.health.exercise";
        String START_TIME = "start_time";
        String END_TIME = "end_time";
        String TIME_OFFSET = "time_offset";
        String EXERCISE_TYPE = "exercise_type";
        String DISTANCE = "distance";
        String CALORIE = "calorie";
        String DURATION = "duration";
        String COUNT = "count";
        String COUNT_TYPE = "count_type";
        String MEAN_SPEED = "mean_speed";
    }
}
