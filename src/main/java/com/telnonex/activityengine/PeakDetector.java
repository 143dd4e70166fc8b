/*
 * Finds alternating maxima and minima in a sample stream. Subclasses read a sample's value and an
 * ordering value kept as peakTime, and onPeak receives the current peak after every non-null
 * update. The first sample seeds the peak. During the first four updates in state 1, a sample with
 * a larger ordering value simply replaces it. After that, a change of threshold or more from the
 * peak is ignored, and a change beyond minDelta switches between rising (2) and falling (3). Each
 * further step in the current direction becomes the new peak, and update returns true. reset
 * restores the seeding state.
 */
package com.telnonex.activityengine;

import com.telnonex.support.Logger;

abstract class PeakDetector
{
	private static final Logger log = Logger.getLogger(PeakDetector.class);

	/**
	 * State for peak detection: Possible states are 0 = Initial 1 = SearchingMax 2 = Max 3= Min
	 */
	private int state = 0;

	/** Peak value */
	private double peakValue = 0.0d;

	/** Peak time */
	private double peakTime = 0.0d;

	final double minDelta;

	final double threshold;

	private int count = 0;

	PeakDetector(double minDelta, double threshold)
	{
		super();
		this.minDelta = minDelta;
		this.threshold = threshold;
	}

	abstract double readValue(final Object obj);

	abstract double readSample(final Object obj);

	abstract void onPeak(final Object obj, double peak);

	final boolean update(final Object filt)
	{
		boolean peak = false;

		if (filt != null) {
			count++;

			double val = readSample(filt);
			double lastPeak = val;
			if (state == 0) {
				peakValue = val;
				peakTime = readValue(filt);

				state = 1;
				peak = true;
			} else {
				double derivative = (val - peakValue);
				lastPeak = peakValue;
				if (Math.abs(derivative) < threshold) {

					// At most two passes: a state change uses continue to re-run the switch once
					// in the new state with the same derivative. For example, with minDelta 0.5,
					// peak 1.0 in state 1 after the fourth update and a sample of 1.8, the
					// derivative of 0.8 sets state 2. On the second pass 1.8 becomes the peak and
					// update returns true.
					for (int ii = 0; ii < 2; ii++) {
						boolean done = true;

						switch (state) {
						case 1:
							// Searching for max
							if (count <= 4 && readValue(filt) > peakTime) {
								// Keep getting first peak
								peakTime = readValue(filt);
								peakValue = readSample(filt);
								break;
							}
							if (derivative > minDelta) {
								state = 2;
								done = false;
								continue;
							}
							if (derivative < -minDelta) {
								state = 3;
								done = false;
								continue;
							}
							break;

						case 2:
							if (derivative > 0.0f) {
								peakValue = val;
								lastPeak = val;
								peak = true;
								break;
							}
							if (derivative < -minDelta) {
								state = 3;
								done = false;
								continue;
							}
							break;
						case 3:
							if (derivative < 0.0f) {
								peakValue = val;
								lastPeak = val;
								peak = true;
								break;
							}
							if (derivative > minDelta) {
								state = 2;
								done = false;
								continue;
							}
							break;
						}

						if (done) {
							break;
						}
					} // for

				} // if (Math.abs(derivative)<threshold)

			}
			onPeak(filt, lastPeak);
		}

		return peak;
	}

	final void reset()
	{
		state = 0;
		peakValue = 0.0;
		peakTime = 0.0;
		count = 0;
	}
}
