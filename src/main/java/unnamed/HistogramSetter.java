/*
 * Declares callbacks for a histogram step count and a cadence, both ints.
 */
package unnamed;

public interface HistogramSetter {
    void setHistogramStepCount(int value);
    void setHistogramCadence(int value);
}
