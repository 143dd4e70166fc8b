/*
 * Callback that receives one GPS fix as separate values, with its time in UTC seconds.
 */
package unnamed;

public interface GpsListener {
	public void deliverGPSData(double latitude, double longitude, double altitude, double speed,
			double horizontalAccuracy, double verticalAccuracy, double course, double timeUtcSec);
}
