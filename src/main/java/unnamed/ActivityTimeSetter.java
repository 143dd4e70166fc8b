/*
 * Declares one callback that takes an activity time as an int.
 */
package unnamed;

public interface ActivityTimeSetter {
    void setActivityTime(int value);
}
