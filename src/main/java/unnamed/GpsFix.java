/*
 * Read-only view of a position fix: coordinates, two altitudes, two accuracies, time in seconds
 * and in milliseconds, and satellite count.
 */
package unnamed;

public interface GpsFix {
	public double getLat();

	public double getLon();

	public double getAlt();

	public double getBarAlt();

	public double getHAcc();

	public double getVAcc();

	public double getTimeSec();

	public long getTime();

	public int getSatellites();
}
