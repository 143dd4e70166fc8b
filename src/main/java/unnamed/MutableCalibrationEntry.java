/*
 * Stores one calibration row as plain fields that the calibrator edits directly and exposes them
 * through the SampleView getters.
 */
package unnamed;

/**
 * One table row. Fields are public and edited in place.
 */
public class MutableCalibrationEntry implements SampleView {
    public double cadence;
    public double distancePerStep;
    public double caloriesPerStep;
    /**
     * The calibrator raises adjustCount by one per correction and keeps maxCalPct as the highest
     * bucket share seen, marking the row as a node when above 0.
     */
    public int adjustCount;
    public int maxCalPct;

    public MutableCalibrationEntry(double cadence, double distancePerStep, double caloriesPerStep, int adjustCount, int maxCalPct) {
        this.cadence = cadence;
        this.distancePerStep = distancePerStep;
        this.caloriesPerStep = caloriesPerStep;
        this.adjustCount = adjustCount;
        this.maxCalPct = maxCalPct;
    }

    @Override
    public double getCadence() {
        return cadence;
    }

    @Override
    public double getDistancePerStep() {
        return distancePerStep;
    }

    @Override
    public double getCaloriesPerStep() {
        return caloriesPerStep;
    }

    @Override
    public int getAdjustCount() {
        return adjustCount;
    }

    @Override
    public int getMaxCalPct() {
        return maxCalPct;
    }
}
