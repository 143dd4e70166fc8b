/*
 * Feeds each location sample's barometric altitude (fix.barAlt) to the peak detector it extends,
 * and writes the value onPeak receives back into fix.barAlt.
 */
package com.telnonex.activityengine;

import unnamed.LocationSample;

class PressureAltitudeFilter extends PeakDetector {


	final ActivityTracker tracker;
	
	PressureAltitudeFilter(ActivityTracker tracker, double onset, double offset) {
		super(onset, offset);
		this.tracker = tracker;
	}

	@Override
	double readValue(Object sample) {
		return getUnitWeight((LocationSample)sample);
	}

	@Override
	void onPeak(Object sample, double value) {
		setPressureAltitude((LocationSample)sample, value);
	}

	@Override
	double readSample(Object sample) {
		return getPressureAltitude((LocationSample)sample);
	}

	double getPressureAltitude(LocationSample sample) {
		return sample.fix.barAlt;
	}

	void setPressureAltitude(LocationSample sample, double value) {
		sample.fix.barAlt = value;
	}

	/**
	 * Every sample gets 1.0 here, whereas AltitudeFilter uses the sample's raw speed.
	 */
	double getUnitWeight(LocationSample sample) {
		return 1.0;
	}

}
