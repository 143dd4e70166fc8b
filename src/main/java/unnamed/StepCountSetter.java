/*
 * Declares one callback that takes a step count as an int.
 */
package unnamed;

public interface StepCountSetter {
    void setStepCount(int value);
}
