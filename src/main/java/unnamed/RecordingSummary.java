/*
 * Holds a recording's cadence in milliseconds and its step count, along with its ids. The ids have
 * to be assigned separately because no constructor takes them.
 */
package unnamed;

public class RecordingSummary {
	public long id;
	public long recordingId;
	public int cadMs;
	public int stepCount;

	public RecordingSummary() {
	}

	public RecordingSummary(int cadMs, int stepCount) {
		this.cadMs = cadMs;
		this.stepCount = stepCount;
	}

	/**
	 * index[0] becomes cadMs and index[1] becomes stepCount. An array shorter than two throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public RecordingSummary(int[] index) {
		this(index[0], index[1]);
	}

	public String toString() {
		StringBuilder str = new StringBuilder(getClass().getName() + " with: ");
		str.append("\n\tid = " + this.id);
		str.append("\n\trecordingId = " + this.recordingId);
		str.append("\n\tcadMs = " + this.cadMs);
		str.append("\n\tstepCount = " + this.stepCount);
		return str.toString();
	}
}
