package unnamed;

public interface SampleSet {
	public int getHeightIn();

	public int getWeightLbs();

	public int getAge();

	public SampleView[] getSteps();

	public boolean isAdjusted();

	public boolean isFemale();

	/**
	 * A byte is signed, so versions above 0x7f come back negative unless masked.
	 */
	public byte getVersion();
}
