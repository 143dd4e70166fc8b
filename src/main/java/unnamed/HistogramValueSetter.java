/*
 * Declares one callback that stores a double value at an int index.
 */
package unnamed;

public interface HistogramValueSetter {
    void setSlotValue(int i, double value);
}
