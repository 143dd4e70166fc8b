/*
 * Immutable StepTable row stored as a byte, a short and two bytes. The getters widen the unsigned
 * fields to int.
 */
package unnamed;

public class StepTableEntry implements StepTable {

	private final byte row;
	private final short minCadence;
	private final byte distancePerStep;
	private final byte caloriesPerStep;

	public StepTableEntry(final byte row, final short minCadence, final byte distancePerStep, final byte caloriesPerStep) {
		this.row = row;
		this.minCadence = minCadence;
		this.distancePerStep = distancePerStep;
		this.caloriesPerStep = caloriesPerStep;
	}

	public byte getRow() {
		return row;
	}

	/**
	 * Masking reads the short as unsigned, so a stored -1 returns 65535.
	 */
	public int getMinCadence() {
		return minCadence & 0xffff;
	}

	public int getDistancePerStep() {
		// Bytes are masked the same way, so a stored -56 returns 200; getRow, by contrast, stays
		// signed.
		return distancePerStep & 0x00ff;
	}

	public int getCaloriesPerStep() {
		return caloriesPerStep & 0x00ff;
	}

	public String toString() {
		return "row: " + getRow() + ", min cadence: " + getMinCadence() + ", distance per step: " + getDistancePerStep()
				+ ", calories per step: " + getCaloriesPerStep() + "\n";
	}
}
