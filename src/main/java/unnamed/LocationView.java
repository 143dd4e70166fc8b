/*
 * Read-only view of a location event: coordinates, altitudes, quality, satellites, timing fields,
 * type and a GpsFix copy.
 */
package unnamed;

public interface LocationView {
	public double getLon();

	public double getLat();

	public double getAlt();

	public double getBarAlt();

	public double getAltitudeBaro();

	public int getQuality();

	public int getSatellites();

	public int getStopMins();

	public double getSpeedRaw();

	public int getType();

	public int getTimestamp();

	public GpsFix getFix();
}
