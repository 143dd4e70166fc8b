/*
 * Pairs an int tag and an int data value with a time. A sample is either created directly with the
 * current wall-clock time or read from a record of one double and two ints.
 */
package unnamed;

import java.io.DataInput;

public class TagSample extends TimedSample {
	private int tag;
	private int data;

	public TagSample() {
		// Multiplying currentTimeMillis by 0.001 gives seconds, so 1500 ms becomes 1.5.
		super(-6, System.currentTimeMillis() * 0.001d);
	}

	public TagSample(int tag, int data) {
		super(-6, System.currentTimeMillis() * 0.001d);
		this.tag = tag;
		this.data = data;
	}

	public int getTag() {
		return this.tag;
	}

	public int getData() {
		return this.data;
	}

	/**
	 * Consumes 16 bytes on success; a failure returns false, with earlier fields updated.
	 */
	public boolean readFrom(DataInput dataInput) {
		boolean success = false;

		try {
			this.timeUtcSec = dataInput.readDouble();
			this.tag = dataInput.readInt();
			this.data = dataInput.readInt();
			success = true;
		} catch (Exception e) {
			;
		}

		return success;
	}

	public String toString() {
		return "TAG: " + this.tag + " DATA: " + this.data;
	}
}
