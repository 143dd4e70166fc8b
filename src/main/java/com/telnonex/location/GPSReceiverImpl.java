/*
 * Singleton GpsListener that connects a LocationSampler with a data collector found by reflection.
 * The first getInstance call tries once to load the DataCollector class and obtain its static
 * getInstance result. Each failure is logged at debug level and leaves the collector null. GPS
 * data arriving through deliverGPSData is passed into the sampler by injectLocation. forwardGpsFix
 * and forwardGpsSignal send fixes and signal changes out to the collector when one exists, logging
 * any exception it throws.
 */
package com.telnonex.location;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.telnonex.support.Logger;

import unnamed.GpsFixImpl;
import unnamed.GpsListener;
import unnamed.RecordingCollector;

public class GPSReceiverImpl implements GpsListener {

	private LocationSampler locationReceiver;

	private static GPSReceiverImpl instance = null;

	private static RecordingCollector dataCollector = null;

	private static boolean dataCollectorPending = true;

	private static final Logger log = Logger.getLogger(GPSReceiverImpl.class);

	private GPSReceiverImpl(LocationSampler receiver) {
		locationReceiver = receiver;
	}

	/**
	 * The receiver is only stored when the instance is first created; later calls ignore the
	 * argument.
	 */
	public static GPSReceiverImpl getInstance(LocationSampler receiver) {

		log.debug("getInstance locationReceiver: " + receiver);

		// The flag is cleared after one attempt even if it failed, so the lookup is never retried.
		if (dataCollectorPending) {
			initDataCollector();
			dataCollectorPending = false;
		}

		if (instance == null) {
			instance = new GPSReceiverImpl(receiver);
			log.debug("getInstance constructor instance: " + instance);
		}
		return instance;
	}

	private static void initDataCollector() {
		if (dataCollector == null) {
			String name = "com.telnonex.datacollection.DataCollector";
			Class dcClass;
			try {
				dcClass = Class.forName(name);

				Method method = dcClass.getDeclaredMethod("getInstance");

				dataCollector = (RecordingCollector) method.invoke(null);

				log.debug("getDataCollector dataCollector: " + dataCollector);

			} catch (ClassNotFoundException e) {
				log.debug("getDataCollector com.telnonex.datacollection.DataCollector does not exist");
			} catch (NoSuchMethodException e) {
				log.debug("getDataCollector NoSuchMethodException: "
						+ e.getMessage(), e);
			} catch (IllegalAccessException e) {
				log.debug("getDataCollector IllegalAccessException: "
						+ e.getMessage(), e);
			} catch (InvocationTargetException e) {
				log.debug("getDataCollector InvocationTargetException: "
						+ e.getMessage(), e);
			} catch (Exception e) {
				log.debug("getDataCollector Exception: " + e.getMessage(), e);
			}
			log.debug("getDataCollector dataCollector: " + dataCollector);
		}
	}

	@Override
	public void deliverGPSData(double timeSeconds, double latitudeDeg,
			double longitudeDeg, double altitudeM, double courseDeg,
			double speedMps, double horzErrM, double vertErrM) {
		// Input is passed straight to the receiver given to the first getInstance call, with no
		// collector involved.
		locationReceiver.injectLocation(timeSeconds, latitudeDeg, longitudeDeg,
				altitudeM, courseDeg, speedMps, horzErrM, vertErrM);
	}

	public void forwardGpsFix(GpsFixImpl fix) {
		if (dataCollector != null) {
			try {
				// Each getter of the fix maps in order onto one deliverGPSData argument, including
				// horizontal and vertical accuracy as the two error values.
				dataCollector.deliverGPSData(fix.getTime(), fix.getLat(),
						fix.getLon(), fix.getAlt(), fix.getHeading(),
						fix.getSpeed(), fix.getHAcc(), fix.getVAcc());
			} catch (Exception exc) {
				log.debug("Failed to call deliverGPSData", exc);
			}
		}
	}

	public void forwardGpsSignal(boolean hasSignal) {
		if (dataCollector != null) {
			try {
				// A signal change only reaches the collector if reflection found it during the
				// first getInstance call.
				dataCollector.gpsSignalChanged(hasSignal);
			} catch (Exception exc) {
				log.debug("Failed to call gpsSignalChanged", exc);
			}
		}
	}

}
