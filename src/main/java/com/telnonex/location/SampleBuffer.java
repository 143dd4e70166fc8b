/*
 * Ring buffer of GPS samples that also keeps, per slot, the distance from the previous sample and
 * an average speed over the window ending there. addSampleFiltered writes at writeIndex,
 * removeOldest reads at readIndex, and push does both. The first sample after construction or
 * clear fills every slot, so look-backs always land on a real sample.
 */
package com.telnonex.location;

import com.telnonex.support.Logger;

import unnamed.GeoMath;
import unnamed.GpsFixImpl;

class SampleBuffer
{
	private static final Logger LOG = Logger.getLogger(SampleBuffer.class);
	
	private final GpsFixImpl[] samples;
	private final double[] segmentLengths;
	private final double[] averages;
	private int writeIndex;
	private boolean seeded;
	private int count;
	/**
	 * Samples added minus samples removed; only logged when it exceeds the capacity.
	 */
	private int runCount;
	private boolean primed;
	private int readIndex;
	
	SampleBuffer(int iBufferSize) {		
		samples = new GpsFixImpl[iBufferSize];
		segmentLengths = new double[iBufferSize];
		averages = new double[iBufferSize];
		
		for(int i = 0; i < iBufferSize; ++i) {
			samples[i] = new GpsFixImpl();
		}
		clear();
	}
	
	synchronized void clear() {
		for(int i = 0, c = samples.length; i < c; ++i) {
			samples[i].resetAccuracy();
			segmentLengths[i] = 0;
			averages[i] = 0;
		}
		writeIndex = 0;
		readIndex = 0;
		seeded = false;
		count = 0;
		runCount = 0;
		
		primed = false;
	}
	
	void seedWith(GpsFixImpl iSample) {
		for(int i = 0, c = samples.length; i < c; ++i) {
			samples[i] = new GpsFixImpl(iSample);
			segmentLengths[i] = 0;
			averages[i] = 0;
		}
		seeded = true;
	}
	
	synchronized void addSample(GpsFixImpl iSample) {
		addSampleFiltered(iSample, false);
	}
	
	/**
	 * Adds a sample to the sample buffer and computes the speed 
	 * over the last samples
	 */
	synchronized void addSampleFiltered(GpsFixImpl iSample, boolean iFilter) {
		if(!seeded) {
			seedWith(iSample);
		} 
		// A sample is rejected unless its time is later than the newest one's, and, when
		// filtering, unless it lies more than 1e-8 from it by GeoMath.sphericalDistance.
		if (count > 0){
			GpsFixImpl lPreviousSample = getSample(0);
			if (iFilter && GeoMath.sphericalDistance(lPreviousSample, iSample) <= 1e-8) {
				return;
			}
			if (iSample.timeSec - lPreviousSample.timeSec <= 0){
				return;
			}
		}
		
		if (count < 32768) count++;
		final int l = samples.length;
		int i;
		int j;
		// number of running calculations
		runCount++;
		if (runCount > l ) {
			LOG.debug("Run Count =" + runCount + " exceeds Buffer size="+l);	
		}
		samples[writeIndex] = new GpsFixImpl(iSample);
		i = writeIndex;
		

		j = i == 0 ? l - 1 : i - 1;
		GpsFixImpl previous = samples[j];
		
		double lastSegmentLength = 0;
		// primed is false only for the first sample after clear, whose segment length and average
		// stay 0.
		if (primed) {
			lastSegmentLength = GeoMath.sphericalDistance(previous, iSample);
		}
		segmentLengths[i] = lastSegmentLength;

		// While we're at it, compute an average speed
		if (primed) {
			double sumLength = 0.;
			
			// Path length over elapsed time across up to l-1 segments. With l = 5 and the third
			// sample at writeIndex 2, q = 2: segments 2 and 1 (s0 to s1 to s2) are summed and
			// divided by t2 - t0.
			int q = count < l ? (count - 1) : (l - 1);
			GpsFixImpl min = getSample(-(q-1));
			double lTimeDelta = iSample.timeSec - min.timeSec; 
			// Guards the division; the average falls back to 0.
			if(lTimeDelta <= 0) {
				averages[i] = 0;
			} else {
				for (int k = 0; k < q; k++) 
				{
					j = wrapIndex(-k);
					sumLength += segmentLengths[j];
				}
				averages[i] = sumLength / lTimeDelta;
			}
		} else {
			averages[i] = 0;
		}
		
		// Increment write index
		writeIndex++;
		if (writeIndex >= l)
			writeIndex = 0;
		primed = true;
	}
	
	synchronized void push(GpsFixImpl iItem) {
		addSample(iItem);
		removeOldest();
	}
	
	/**
	 * Offsets count from writeIndex itself, so inside addSampleFiltered offset 0 is the slot just
	 * written.
	 */
	private int wrapIndex(int iOffet) {
		int lIndex = writeIndex + iOffet;
		int c = samples.length;

		while (lIndex < 0) {
			lIndex += c;
		}
		
		while (lIndex >= c) {
			lIndex -= c;
		}
		
		return lIndex;
	}
	
	
	synchronized GpsFixImpl getSample(int iOffset)
	{
		// Offset 0 is the newest sample and negative offsets are older ones, counted back from
		// writeIndex - 1.
		int lIndex = writeIndex - 1 + iOffset;
		
		int c = samples.length;
		while (lIndex < 0) {
			lIndex += c;
		}
		
		while (lIndex >= c) {
			lIndex -= c;
		}
		
		return new GpsFixImpl(samples[lIndex]);
	}
	private GpsFixImpl peekSample(int iOffset)
	{
		int lIndex = readIndex + iOffset;
		
		if (lIndex < 0)
		{
			int c = samples.length;
			lIndex += c;
		}
		
		return samples[lIndex];
	}
	
	synchronized boolean hasSamples()
	{
		return writeIndex != readIndex;
	}
		
	synchronized GpsFixImpl removeOldest()
	{						
		runCount--;
		
		// Get the next sample
		GpsFixImpl lSample = new GpsFixImpl(peekSample(0));
		
		readIndex++;
		if (readIndex >= samples.length)
			readIndex = 0;
		
		return lSample;
	}
}
