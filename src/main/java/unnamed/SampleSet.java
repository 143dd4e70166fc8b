package unnamed;

public interface SampleSet {
	public int getSampleCount();

	public int getStartIndex();

	public int getSize();

	public SampleView[] getSamples();

	public boolean isValid();

	public boolean isComplete();

	/**
	 * A byte is signed, so flag values above 0x7f come back negative unless masked.
	 */
	public byte getFlagByte();
}
