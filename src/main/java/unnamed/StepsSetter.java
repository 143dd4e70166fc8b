/*
 * Declares one callback that takes a cumulative step count as an int.
 */
package unnamed;

public interface StepsSetter {
    void setCumulativeSteps(int value);
}
