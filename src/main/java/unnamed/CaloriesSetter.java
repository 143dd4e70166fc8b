/*
 * Declares one callback that takes a cumulative calorie count as an int.
 */
package unnamed;

public interface CaloriesSetter {
    void setCumulativeCalories(int value);
}
