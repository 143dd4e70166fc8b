package unnamed;

/**
 * One table row. The SampleView getters map rate to cadence, offset to distance, scale to
 * calories, count to adjustCount and index to maxCalPct. Fields are public and edited in place.
 */
public class MutableCalibrationEntry implements SampleView {
    public double cadence;
    public double distancePerStep;
    public double caloriesPerStep;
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
    public double getRate() {
        return cadence;
    }

    @Override
    public double getOffset() {
        return distancePerStep;
    }

    @Override
    public double getScale() {
        return caloriesPerStep;
    }

    @Override
    public int getCount() {
        return adjustCount;
    }

    @Override
    public int getIndex() {
        return maxCalPct;
    }
}
