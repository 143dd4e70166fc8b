/*
 * Process-wide static registry of which SensorType values are active, plus an enabled flag, with a
 * name lookup built once at class load. Callers activate sensors directly or by name and query
 * them with isActive. setEnabled both sets the flag and empties the active set, so any activation
 * must come after it. activate and isActive do not read the enabled flag.
 */
package unnamed;

import com.telnonex.support.Logger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SensorRegistry {
	private static final Logger LOG = Logger.getLogger(SensorRegistry.class);

	private static boolean enabled = false;
	/**
	 * Because this is a HashSet, activating the same sensor twice has no extra effect.
	 */
	private static Set activeSensors = new HashSet();
	private static final Map nameToSensor = new HashMap();
	private static final Map sensorToName = new HashMap();

	private SensorRegistry() {
	}

	public static void setEnabled(boolean state) {
		enabled = state;
		activeSensors.clear();
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isActive(SensorType sensor) {
		return activeSensors.contains(sensor);
	}

	public static void activate(SensorType sensor) {
		activeSensors.add(sensor);
	}

	/**
	 * Upper-cases with Locale.US, so "pressure" matches "PRESSURE" under any default locale.
	 * Unknown names are ignored, and a null name throws NullPointerException.
	 */
	public static void activateByName(String sensorName) {
		if (nameToSensor.keySet().contains(sensorName.toUpperCase(Locale.US))) {
			activeSensors.add(nameToSensor.get(sensorName.toUpperCase(Locale.US)));
		}
	}

	static {
		nameToSensor.put("GPS_ELEVATION", SensorType.GPS_ELEVATION);
		nameToSensor.put("NMEA_ELEVATION", SensorType.NMEA_ELEVATION);
		nameToSensor.put("ACCELEROMETER", SensorType.ACCELEROMETER);
		nameToSensor.put("AMBIENT_TEMPERATURE", SensorType.AMBIENT_TEMPERATURE);
		nameToSensor.put("GYROSCOPE", SensorType.GYROSCOPE);
		nameToSensor.put("LIGHT", SensorType.LIGHT);
		nameToSensor.put("MAGNETIC_FIELD", SensorType.MAGNETIC_FIELD);
		nameToSensor.put("PRESSURE", SensorType.PRESSURE);
		nameToSensor.put("PROXIMITY", SensorType.PROXIMITY);
		nameToSensor.put("RELATIVE_HUMIDITY", SensorType.RELATIVE_HUMIDITY);
		// Builds sensorToName as the inverse of nameToSensor. Each sensor appears under one name,
		// so no entry is overwritten.
		Iterator it = nameToSensor.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			sensorToName.put((SensorType) pairs.getValue(), pairs.getKey());
		}
	}
}
