/*
 * Scores GPS signal from 0 to 1 by interpolating each fix's horizontal accuracy in ACCURACY_TABLE
 * and averaging recent scores, and tracks the mean interval between recent fixes. updateFix does
 * both and caps the score when fixes come slower than every 2.5 s; updateTime decays it when no
 * fix has come for more than maxGap.
 */
package com.telnonex.location;

import com.telnonex.support.Logger;
import com.telnonex.support.RollingStats;

import unnamed.GpsFixImpl;

class SignalQuality {
	
	private static final Logger LOG = Logger.getLogger(SignalQuality.class);
	
	/**
	 * Accuracy-to-weight points, linearly interpolated over each (lower, upper] interval; an
	 * accuracy above the last point scores 0.
	 */
	private static final AccuracyEntry[] ACCURACY_TABLE = {
		new AccuracyEntry(0, 1),
		new AccuracyEntry(5, 1),
		new AccuracyEntry(10, 0.85),
		new AccuracyEntry(15, 0.8),
		new AccuracyEntry(20, 0.75),
		new AccuracyEntry(30, 0.5),
		new AccuracyEntry(45, 0)};

	private final RollingStats signalAverager;
	private double signal;
	
	private final double[] fixTimes;
	private int sampleIndex;
	private double timeAverage;

	private double lastFixTime;
	
	private double maxGap;
	
	private double tableMaxAccuracy;
	private double fallbackAccuracy;
	
	SignalQuality() {
		
		fixTimes = new double[10];
		signalAverager = new RollingStats(4);
		
		reset();
		
		maxGap = 10;
		
		tableMaxAccuracy = 1e4;
		
		fallbackAccuracy = 1e4;
	}
	
	private void reset() {
		LOG.debug("Resetting location signal");
		signalAverager.fill(0);
		
		signal = 0;
		
		for(int i = 0; i<fixTimes.length; ++i) {
			fixTimes[i] = 0;
		}
		sampleIndex = 0;
		timeAverage = 10;
	}
	
	void setAccuracyLimits(double iMax, double iFallbackAccuracy) {
		tableMaxAccuracy = iMax;
		fallbackAccuracy = iFallbackAccuracy;
		
		int c = ACCURACY_TABLE.length;
		// The table is static, so this moves the last point for every instance.
		ACCURACY_TABLE[c - 1].accuracy = tableMaxAccuracy;
	}
	
	void updateFix(GpsFixImpl iFix) {
		lastFixTime = iFix.timeSec;
		boolean lVAccValid = (iFix.vAcc != -1);
		// vAcc of -1 zeroes the signal and its history and leaves the stored fix times untouched.
		if(lVAccValid) {
			double lNew = 0;
			if (iFix.hAcc >= 0 && iFix.vAcc >= 0) {
				final int c = ACCURACY_TABLE.length;
				double acc = iFix.hAcc;
				// Higher weight is higher signal!
				for (int i = 1; i < c; ++i) {
					
					double lhs = ACCURACY_TABLE[i - 1].accuracy;
					double lhv = ACCURACY_TABLE[i - 1].weight;
					double rhs = ACCURACY_TABLE[i].accuracy;
					double rhv = ACCURACY_TABLE[i].weight;
					
					if (acc > lhs && acc <= rhs) {
						// hAcc 12 lies in (10, 15]: (12 - 10) * (0.8 - 0.85) / 5 + 0.85 = 0.83.
						lNew = (acc - lhs) * (rhv - lhv) / (rhs - lhs) + lhv;
						break;
					}
				}
			}
			signalAverager.add(lNew);
			signal = signalAverager.getMean();
			
			// Update the time average: mean interval between the
			// stored fix times of the last 8 seconds
			double lLastFixTime = iFix.timeSec;
			
			int lCount = 0;
			double lRunningSum = 0;
			// Walks back from the newest stored time, summing gaps to the next newer time, until a
			// time at or before timeSec - 8 or a full lap; fixes at 10, 13 and 16 plus a new one
			// at 19 give gaps 3 and 3 (10 is too old), so timeAverage is 3 and the signal is
			// capped at 0.39.
			int j = sampleIndex > 0 ? sampleIndex - 1 : 9;
			double lOldest = iFix.timeSec - 8;
			while(true) {
				if(j == sampleIndex) break; 
				double lThisTime = fixTimes[j];
				if(lThisTime <= lOldest) break;
				if (lLastFixTime > lThisTime) {
					double lDt = lLastFixTime - lThisTime;
					lRunningSum += lDt;
				}
				lCount++;
				j--;
				if(j < 0) {
					j += 10;
				}
				lLastFixTime = lThisTime;
			}
			
			double lestimeAverage;
			
			if (lCount > 0)
			{
				lestimeAverage = lRunningSum / lCount;
			} 
			else
			{
				// With no recent stored times the average is 10, which also triggers the cap
				// below.
				lestimeAverage = 10;
			}
			
			timeAverage = lestimeAverage;

			
			LOG.debug("SIGNAL: timeAvg = " + lestimeAverage + " s, signal = " + signal);
			
			// Store the sample times
			fixTimes[sampleIndex++] = iFix.timeSec;
			if(sampleIndex >= 10) sampleIndex = 0;
			
			if (lestimeAverage > 2.5) {
				signal = Math.min(signal , .39);
			}
		} else {
			// Zero signal straight up
			signal = 0;
			signalAverager.fill(0);
		}
	}
	
	double getTimeAverage() {
		return timeAverage;
	}
	
	void setMaxGap(double iMaxGap) {
		maxGap = iMaxGap;
	}
	
	void updateTime(double iTimeSec) {
		LOG.debug("In updateTime: " + Logger.formatDouble(iTimeSec, 7) + " s");	
		// Each call past maxGap (10 s by default) adds 70% of the current signal to the averager,
		// so repeated calls keep lowering it.
		if(iTimeSec - lastFixTime > maxGap) {
			// Decay the signal while no fixes arrive
			signalAverager.add(signal * 0.7);
			signal = signalAverager.getMean();
		}
	}
	
	double getSignal() {
		return signal;
	}
	
	private static class AccuracyEntry
	{
		final double weight;
		double accuracy;
		
		AccuracyEntry(double iAccuracy, double iWeight) {
			accuracy = iAccuracy;
			weight = iWeight;
		}
	}
}
