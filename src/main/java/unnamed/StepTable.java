/*
 * Read-only step table row: row index, minimum cadence, and per-step distance and calories.
 */
package unnamed;

public interface StepTable {
	public byte getRow();

	public int getMinCadence();

	public int getDistancePerStep();

	public int getCaloriesPerStep();
}
