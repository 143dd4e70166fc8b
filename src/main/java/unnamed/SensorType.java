/*
 * The ten sensor kinds that SensorRegistry can mark active, each also reachable by its name.
 */
package unnamed;

public enum SensorType {
	GPS_ELEVATION,
	NMEA_ELEVATION,
	ACCELEROMETER,
	AMBIENT_TEMPERATURE,
	GYROSCOPE,
	LIGHT,
	MAGNETIC_FIELD,
	PRESSURE,
	PROXIMITY,
	RELATIVE_HUMIDITY
}
