/*
 * Read-only step summary: step count, activity time, calories and distance.
 */
package unnamed;

public interface StepData {
    int getStepCount();
    int getActivityTime();
    int getCalories();
    int getDistance();
}
