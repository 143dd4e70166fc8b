/*
 * Singleton bridge that forwards pressure readings from a PressureSensor to a collector found by
 * reflection. create loads the DataCollector class and keeps the result of its static getInstance
 * as the shared collector. Any failure is swallowed and leaves instance null, so create returns
 * null and tries again on its next call. Both deliver methods do nothing without a collector and
 * swallow its exceptions.
 */
package com.telnonex.environment;

import com.telnonex.support.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.PressureListener;
import unnamed.RecordingCollector;

class PressureDataRelay implements PressureListener {
	private final PressureSensor sensor;

	private static PressureDataRelay instance = null;

	private static RecordingCollector collector = null;

	private static final Logger log = Logger.getLogger(PressureDataRelay.class);

	private PressureDataRelay(PressureSensor sensor) {
		this.sensor = sensor;
	}

	/**
	 * The sensor is only used by the first successful call; after that the existing instance is
	 * returned whatever is passed.
	 */
	public static PressureDataRelay create(PressureSensor sensor) {
		if (instance == null) {
			String name = "com.telnonex.datacollection.DataCollector";
			Class dcClass;
			try {
				dcClass = Class.forName(name);

				Method method = dcClass.getDeclaredMethod("getInstance");

				collector = (RecordingCollector) method.invoke(null);
				instance = new PressureDataRelay(sensor);
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (Exception e) {
			}
		}
		return instance;
	}

	public void deliverAltitude(long timestamp, double altitudeAverage,
			double pressureAverage) {
		if (collector != null) {
			// Nanosecond timestamp scaled by 0.000000001, e.g. 2,000,000,000 becomes 2.0.
			double timeSeconds = timestamp * .000000001;
			try {
				collector.deliverPressureBasedAltitude(timeSeconds,
						pressureAverage);
			} catch (Exception e) {
			}
		}
	}

	public void deliverRawPressure(long timestamp, double pressure, double altitude) {

		if (collector != null) {
			try {
				// Unlike deliverAltitude, the timestamp goes through unscaled, widened from long
				// to double.
				collector.deliverRawPressureData(timestamp, pressure, altitude);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both listener callbacks are empty, so this relay only sends data and never receives it.
	 */
	@Override
	public void deliverPressureBasedAltitude(double timeSeconds,
			double altitudeAverage) {
	}

	@Override
	public void deliverRawPressureData(double timestamp, double pressure,
			double altitude) {

	}

}
