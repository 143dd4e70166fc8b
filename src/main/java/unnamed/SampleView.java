/*
 * Read-only per-sample values: a calorie percentage, an adjust count, per-step distance and
 * calories, and cadence.
 */
package unnamed;

public interface SampleView {
	public int getMaxCalPct();

	public int getAdjustCount();

	public double getDistancePerStep();

	public double getCaloriesPerStep();

	public double getCadence();
}
