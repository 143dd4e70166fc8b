package unnamed;

/**
 * Header fields plus the rows. The SampleSet getters map the flag byte to version, sample count to
 * height, start index to weight, size to age, complete to female and valid to adjusted.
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
        // Each source row is copied into a new entry, so later edits do not reach the caller's
        // array.
        this.steps = new MutableCalibrationEntry[count];
        for (int i = 0; i < count; i++) {
            SampleView source = steps[i];
            this.steps[i] = new MutableCalibrationEntry(source.getRate(), source.getOffset(), source.getScale(), source.getCount(), source.getIndex());
        }
    }

    @Override
    public byte getFlagByte() {
        // Only the low 8 bits of version survive.
        return (byte) (version & 0xFF);
    }

    @Override
    public int getSampleCount() {
        return heightIn;
    }

    @Override
    public int getStartIndex() {
        return weightLbs;
    }

    @Override
    public int getSize() {
        return age;
    }

    @Override
    public boolean isComplete() {
        return female;
    }

    @Override
    public boolean isValid() {
        return adjusted;
    }

    @Override
    public SampleView[] getSamples() {
        // Returns the live array, so changes made through it alter this table.
        return steps;
    }
}
