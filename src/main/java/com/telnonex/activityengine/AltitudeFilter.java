/*
 * Feeds location samples to the peak detector it extends: readSample yields the GPS altitude and
 * readValue the raw speed. onPeak writes the value it receives into fix.alt. ActivityTracker flags
 * a sample whenever this filter's update returns true.
 */
package com.telnonex.activityengine;

import unnamed.LocationSample;

class AltitudeFilter extends PeakDetector {

	final ActivityTracker tracker;

	AltitudeFilter(ActivityTracker tracker, double onset, double offset ) {
		super(onset, offset);
		this.tracker = tracker;
	}

	@Override
	double readValue(Object sample) {
		return getQuality((LocationSample)sample);
	}

	@Override
	void onPeak(Object sample, double value) {
		setSmoothedAltitude((LocationSample)sample, value);
	}

	@Override
	double readSample(Object sample) {
		return getAltitude((LocationSample)sample);
	}

	double getAltitude(LocationSample sample) {
		return sample.getAlt();
	}

	void setSmoothedAltitude(LocationSample sample, double value) {
		sample.fix.alt = value;
	}

	double getQuality(LocationSample sample) {
		return sample.getSpeedRaw();
	}

}
