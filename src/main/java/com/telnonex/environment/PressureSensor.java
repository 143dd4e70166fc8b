/*
 * Singleton consumer thread that reads the Android barometer and publishes averaged readings.
 * onSensorChanged turns each pressure value into a standard-atmosphere altitude and tracks the
 * altitude change since the first sample. It wraps both in a PressureSample and deposits it into
 * the thread queue. process handles each queued sample: it forwards the raw values to the
 * PressureDataRelay, then sums readings over windows of about one second. At each window deadline
 * it sends the averages to the relay and broadcasts them to registered PressureListeners.
 * Registering the first listener opens the sensor and removing the last closes it. Sums, the
 * deadline, the extremes and the trend counters are static state shared by these steps.
 */
package com.telnonex.environment;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telnonex.support.AppEnvironment;
import com.telnonex.support.ConsumerThread;
import com.telnonex.support.Logger;
import com.telnonex.support.WakeLockManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.PressureListener;
import unnamed.SensorRegistry;
import unnamed.SensorType;

/**
 * This class provides access to the android barometric pressure sensor and as
 * most important it deliver data to the listener that register on this.
 */
public class PressureSensor extends ConsumerThread implements SensorEventListener, PressureListener {
	private static final Logger log = Logger.getLogger(PressureSensor.class);

	// Runs before the field initializers below, which reset the flags again
	static {
		checkSensorAvailability();
	}

	private static boolean initialized = false;
	private static boolean hasPressureSensor = false;
	private static boolean pressureOpen = false;

	private static PressureSensor instance = null;
	private static PressureDataRelay pressureReceiver = null;

	/**
	 * Wall-clock millisecond time at which the current averaging window closes.
	 */
	private static long nextSampleDeadline = 0L;
	private static int sampleCount = 0;
	private static float pressureSum = 0;
	private static float altitudeSum = 0;
	/**
	 * While set, the next processed sample emits at once and onSensorChanged restarts
	 * altitudeOffset at zero.
	 */
	private static boolean firstSample = true;
	private static float lastAltitude = 0;
	/**
	 * Altitude change since the reading taken while firstSample was last set, built from
	 * sensor-to-sensor deltas.
	 */
	private static float altitudeOffset = 0;

	/**
	 * Makes updateExtremes seed min and max from the next value, and keeps trend tracking off
	 * until that happens.
	 */
	private static boolean firstReading = true;
	private static double maxValue = 0;
	private static double minValue = 0;
	/**
	 * Holds the partial altitude change not yet counted as a whole unit in upCount or downCount.
	 */
	private static double driftAccumulator = 0;
	private static double lastSmoothed = 0;
	private static double upCount = 0;
	private static double downCount = 0;

	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Static and shared; it is read and changed only inside synchronized instance methods.
	 */
	private static final ArrayList listeners = new ArrayList();

	private PressureSensor() {
		super(false, 4, null);
		// A relay is only attempted when the collector class can be loaded, and it can still be
		// null if create fails.
		if (hasDataCollector()) {
			pressureReceiver = PressureDataRelay.create(this);
		}
		if (!initialized) {
			checkSensorAvailability();
		}
	}

	public static PressureSensor getInstance() {
		if (instance == null) {
			instance = new PressureSensor();
		}
		// Every call restarts the window and trend state, so the next sample emits immediately and
		// drift is measured anew.
		firstSample = true;
		driftAccumulator = lastSmoothed = 0.0;
		return instance;
	}

	/**
	 * Initialize the device specific properties hasPressureSensor
	 */
	private static void checkSensorAvailability() {
		// Set first so the constructor does not scan the sensor list again.
		initialized = true;
		SensorManager sensorSetup = (android.hardware.SensorManager) AppEnvironment
				.getContext().getSystemService(
						android.content.Context.SENSOR_SERVICE);
		List sensors = sensorSetup
				.getSensorList(android.hardware.Sensor.TYPE_ALL);
		for (int i = 0; i < sensors.size(); i++) {
			Sensor candidate = (Sensor) sensors.get(i);
			// The scan stops at the first pressure-type sensor found.
			if (candidate.getType() == Sensor.TYPE_PRESSURE) {
				hasPressureSensor = true;
				break;
			}
		}
	}

	/**
	 * Answer whether we can provide pressure data
	 */
	public static boolean isPressureAvailable() {
		// This reflects whether open has run without a later close, not just whether the hardware
		// exists.
		return pressureOpen;
	}

	/**
	 * Open the interface to the android sensor.
	 */
	public void open(String protocol) {
		if (hasPressureSensor) {
			sensorManager = (android.hardware.SensorManager) AppEnvironment
					.getContext().getSystemService(
							android.content.Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			// sensorManager and sensor must be assigned before this call, because
			// setSampleInterval dereferences both; 100000 selects SENSOR_DELAY_UI.
			setSampleInterval(100000);
			initSampleCollection();
			// The tag must match the one released in close.
			WakeLockManager.getInstance().acquire("PressureSensorCpuKeepAlive");
			pressureOpen = true;
			// onSensorChanged drops every event while the registry reports enabled.
			if (!SensorRegistry.isEnabled()) {
				SensorRegistry.activate(SensorType.PRESSURE);
			}
		}
	}

	/**
	 * Close the interface to the android sensor.
	 */
	public void close() {
		if (isPressureAvailable()) {
			sensorManager.unregisterListener(this);
			WakeLockManager.getInstance()
					.release("PressureSensorCpuKeepAlive");
			pressureOpen = false;

		}
	}

	public synchronized void registerForUpdates(PressureListener listener) {
		// Nothing registered so open channel
		if (hasPressureSensor && listener != null) {
			// Only the first listener opens the sensor, and extremes restart because firstReading
			// is set again.
			if (listeners.size() == 0) {
				open("PressureSensor");
				firstReading = true;
			}
			// No duplicate check is made, so the same listener added twice is called twice per
			// window.
			listeners.add(listener);
		}
	}

	public synchronized void unregisterForUpdates(PressureListener listener) {
		// Nothing happens while the sensor is closed. A listener is matched by reference, and the
		// sensor closes as soon as the list is empty.
		if (isPressureAvailable()) {
			if (listener != null) {
				for (int i = 0; i < listeners.size(); i++) {
					if (listener == listeners.get(i)) {
						listeners.remove(listener);
					}
				}
			}
			if (listeners.size() == 0) {
				close();
			}
		}
	}

	/**
	 * Process a sample for the thread queue
	 */
	@Override
	protected void process(Object sample, int status) {
		PressureSample p = (PressureSample) sample;
		// Each raw sample reaches the relay before averaging, so the collector sees every reading
		// and not only window averages.
		deliverRawPressure(p.getTimestamp(), p.getPressure(), p.getAltitude());
		++sampleCount;
		pressureSum += p.getAltitude();
		altitudeSum += p.getPressure();
		// The window emits on the first sample or once its deadline passes. For example, with
		// readings about every 100 ms, roughly ten samples are summed before the averages go out.
		if (firstSample || System.currentTimeMillis() >= nextSampleDeadline) {
			firstSample = false;

			// First send out pressure reading typically
			double pressureAverage = pressureSum / sampleCount;
			double altitudeAverage = altitudeSum / sampleCount;
			deliverAltitude(p.getTimestamp(), altitudeAverage, pressureAverage);

			// A copied array is iterated, so listeners can register or unregister during the
			// broadcast without disturbing the loop.
			PressureListener[] listenerArray = getListeners();
			if (listenerArray != null) {
				for (int i = 0; i < listenerArray.length; i++) {
					PressureListener pressureListener = listenerArray[i];
					// Same data, different interface and are broadcast
					pressureListener.deliverPressureBasedAltitude(
							p.getTimestamp() * .000000001, pressureAverage);
				}
			}

			trackAltitudeTrend(pressureAverage);
			updateExtremes(pressureAverage);
			lastSmoothed = pressureAverage;
			// Clearing the sums and setting a new deadline starts the next window.
			initSampleCollection();
		}
	}

	public void setSampleInterval(int interval) {
		// Unregistering first means a repeated call replaces the registration rather than adding a
		// second one. Any interval other than the three listed uses SENSOR_DELAY_NORMAL.
		sensorManager.unregisterListener(this);
		int speed = SensorManager.SENSOR_DELAY_NORMAL;
		switch (interval) {
		case 5000:
			speed = SensorManager.SENSOR_DELAY_FASTEST;
			break;
		case 25000:
			speed = SensorManager.SENSOR_DELAY_GAME;
			break;
		case 100000:
			speed = SensorManager.SENSOR_DELAY_UI;
			break;
		}
		sensorManager.registerListener(this, sensor, speed);
	}

	public void initSampleCollection() {
		sampleCount = 0;
		pressureSum = 0;
		altitudeSum = 0;
		nextSampleDeadline = System.currentTimeMillis() + 1000L;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!SensorRegistry.isEnabled()) {
			float reading = event.values[0];
			float baseAltitude = SensorManager.getAltitude(
					SensorManager.PRESSURE_STANDARD_ATMOSPHERE, reading);

			// For example, altitudes of 100, 102 and 101 give offsets of 0, 2 and 1.
			if (firstSample) {
				altitudeOffset = 0;
			} else {
				altitudeOffset += baseAltitude - lastAltitude;
			}

			lastAltitude = baseAltitude;
			// Milliseconds are scaled to nanoseconds, so 1,500 ms becomes 1,500,000,000, matching
			// the nanosecond scaling applied in process.
			long timeNanos = System.currentTimeMillis() * 1000000L;
			PressureSample ps = new PressureSample(timeNanos, reading,
					altitudeOffset);
			deposit(ps);
		}
	}

	/**
	 * Return the standard-atmosphere altitude for a pressure reading.
	 * 
	 * @param reading the pressure reading, or null to use a pressure of zero
	 * @return the altitude
	 */
	public static float getStandardAltitude(unnamed.PressureSample reading) {
		float pressure = 0;
		// A null reading leaves the pressure at 0 for the altitude formula.
		if (reading != null) {
			pressure = (float) reading.getPressureMillibars();
		}
		return SensorManager.getAltitude(
				SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
	}

	/**
	 * Get the receiver that relays pressure data to the data collector.
	 * 
	 * @return the pressure data relay, or null if there is none
	 */
	public PressureDataRelay getPressureReceiver() {
		return pressureReceiver;
	}

	/**
	 * Only checks that the class can be loaded; nothing is instantiated.
	 */
	private static boolean hasDataCollector() {
		String name = "com.telnonex.datacollection.DataCollector";
		Class dcClass;
		boolean hasDataCollector = false;
		try {
			dcClass = Class.forName(name);

			if (dcClass != null) {
				hasDataCollector = true;
			}

		} catch (ClassNotFoundException e) {
		} catch (Exception e) {
		}
		return hasDataCollector;
	}

	private synchronized void deliverAltitude(long timestamp,
			double altitudeAverage, double pressureAverage) {
		if (pressureReceiver != null) {
			pressureReceiver.deliverAltitude(timestamp, altitudeAverage,
					pressureAverage);
		}
	}

	private synchronized void deliverRawPressure(long timestamp, double pressure,
			double altitude) {
		if (pressureReceiver != null) {
			pressureReceiver.deliverRawPressure(timestamp, pressure, altitude);
		}
	}

	@Override
	public void deliverPressureBasedAltitude(double timeSeconds,
			double altitudeAverage) {
	}

	@Override
	public void deliverRawPressureData(double timestamp, double pressure,
			double altitude) {
		// Externally supplied data follows the same queue path as sensor events. The timestamp is
		// truncated to a long, and extremes are updated before queuing.
		PressureSample ps = new PressureSample((long) timestamp,
				(float) pressure, (float) altitude);
		updateExtremes((float) altitude);
		deposit(ps);
	}

	private void trackAltitudeTrend(double smoothed) {
		if (!firstReading) {
			driftAccumulator += smoothed - lastSmoothed;
			// Each crossing of ±1.0 counts one step and keeps the remainder. For example, changes
			// of 0.6 then 0.7 reach 1.3, so upCount rises by 1 and 0.3 remains. A single change of
			// 2.5 counts only one step and leaves 1.5.
			if (driftAccumulator >= 1.0) {
				upCount += 1.0;
				driftAccumulator -= 1.0;
			} else if (driftAccumulator <= -1.0) {
				downCount += 1.0;
				driftAccumulator += 1.0;
			}
		}
	}

	private void updateExtremes(double altitude) {
		if (firstReading) {
			maxValue = minValue = altitude;
			firstReading = false;
		} else {
			maxValue = Math.max(maxValue, altitude);
			minValue = Math.min(minValue, altitude);
		}
	}

	private synchronized PressureListener[] getListeners() {
		// Synchronized with registration, so the snapshot never sees a half-updated list.
		PressureListener[] rc = new PressureListener[listeners.size()];
		for (int i = 0; i < listeners.size(); ++i) {
			rc[i] = (PressureListener) listeners.get(i);
		}
		return rc;
	}

	/**
	 * Immutable after construction; timestamps are in nanoseconds as built by onSensorChanged.
	 */
	static class PressureSample {
		private float altitude = 0f;
		private float pressure = 0f;
		private long timestamp = 0l;

		private PressureSample(long timestamp, float pressure, float altitude) {
			this.timestamp = timestamp;
			this.pressure = pressure;
			this.altitude = altitude;
		}

		private long getTimestamp() {
			return timestamp;
		}

		private float getAltitude() {
			return altitude;
		}

		private float getPressure() {
			return pressure;
		}
	}

}
