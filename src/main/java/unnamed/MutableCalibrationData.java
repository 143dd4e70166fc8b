/*
 * Holds a calibration table's header values and rows as a SampleSet whose public fields the
 * calibrator changes in place. The constructor copies each given SampleView into a new
 * MutableCalibrationEntry, so the array passed in is not kept, and the final steps array fixes the
 * row count.
 */
package unnamed;

/**
 * Header fields plus the rows.
 */
public class MutableCalibrationData implements SampleSet {
    public final MutableCalibrationEntry[] steps;
    public int version;
    public int heightIn;
    public int weightLbs;
    public int age;
    public boolean female;
    public boolean adjusted;

    public MutableCalibrationData(int version, int heightIn, int weightLbs, int age, boolean female, boolean adjusted, SampleView[] steps) {
        this.version = version;
        this.heightIn = heightIn;
        this.weightLbs = weightLbs;
        this.age = age;
        this.female = female;
        this.adjusted = adjusted;
        int count = steps.length;
        this.steps = new MutableCalibrationEntry[count];
        for (int i = 0; i < count; i++) {
            SampleView source = steps[i];
            this.steps[i] = new MutableCalibrationEntry(source.getCadence(), source.getDistancePerStep(), source.getCaloriesPerStep(), source.getAdjustCount(), source.getMaxCalPct());
        }
    }

    @Override
    public byte getVersion() {
        // Keeps only the low eight bits as a signed byte, so 23 stays 23 and 300 becomes 44.
        return (byte) (version & 0xFF);
    }

    @Override
    public int getHeightIn() {
        return heightIn;
    }

    @Override
    public int getWeightLbs() {
        return weightLbs;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public boolean isFemale() {
        return female;
    }

    @Override
    public boolean isAdjusted() {
        return adjusted;
    }

    @Override
    public SampleView[] getSteps() {
        // Returns the internal array itself, so callers see and can change the live rows.
        return steps;
    }
}
