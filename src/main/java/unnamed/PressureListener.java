/*
 * Callbacks for raw pressure readings with two timestamps, and for altitude derived from pressure.
 */
package unnamed;

public interface PressureListener {
	public void deliverRawPressureData(double timeUtcSec, double timeLocal, double pressure);

	public void deliverPressureBasedAltitude(double altitude, double pressure);
}
