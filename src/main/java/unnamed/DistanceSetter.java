/*
 * Declares one callback that takes a cumulative distance as an int.
 */
package unnamed;

public interface DistanceSetter {
    void setCumulativeDistance(int value);
}
