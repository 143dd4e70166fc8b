package com.telnonex.support;

/**
 * Ring buffer of FixedPoint samples. The first add copies its sample into every slot, so reads
 * before the buffer is full return that first sample and never null.
 */
public class SampleBuffer {

	private FixedPoint[] samples;
	private int writeIndex;
	private boolean primed;
	private boolean bounded;
	private int size;
	private int total;
	
	public SampleBuffer(int capacity) {
		samples = new FixedPoint[capacity];
	}

	/**
	 * 
	 * @param delta 0 for most recent, -1 for second most recent, etc.
	 */
	public FixedPoint getRecent(int delta) {
		int len = samples.length;
		// writeIndex - 1 is the newest slot. For example, with capacity 4, writeIndex 1 and delta
		// -2, index -2 wraps to 2.
		int index = writeIndex - 1 + delta;
		if (index >= len) index -= len;
		if (index < 0) index += len;
		if (index < 0) {
			index = 0;
		}
		if (index >= len) {
			index = len - 1;
		}
		return samples[index];
	}

	public void add(FixedPoint sample) {
		int len = samples.length;
		// Priming fills all slots so averages over the full capacity are defined after a single
		// add.
		if (!primed) {
			for (int i = 0; i < len; i++) {
				samples[i] = sample;
			}
			primed = true;
		}
		samples[writeIndex++] = sample;
		if (writeIndex >= len) writeIndex -= len;
		size++;
		if (size > len) size = len;
		total++;
		if (total > Integer.MAX_VALUE) total = Integer.MAX_VALUE;
	}

	/**
	 * A negative desiredCount means "all". When bounded, the count is capped at the filled size,
	 * otherwise at capacity.
	 */
	public int clampCount(int desiredCount) {
		int len = samples.length;
		int count = len;
		if (desiredCount < 0) {
			if (bounded) count = size;
		} else {
			if (bounded) {
				count = desiredCount > size ? size : desiredCount;
			} else {
				if (desiredCount > len) {
					count = len;
				} else {
					count = desiredCount;
				}
			}
		}
		return count;
	}

	/**
	 * Averages all samples. If unbounded, the number of samples used is the capacity of the buffer. If bounded, all
	 * samples of the buffer that have been filled will be used.
	 */
	public FixedPoint combineAll() {
		return combineRecent(-1);
	}

	public FixedPoint combineRecent(int num) {
		int count = clampCount(num);
		FixedPoint sum = new FixedPoint(0);
		for (int i = 0; i < count; i++) {
			sum = sum.add(getRecent(-i));
		}
		return sum.divideByInt(count);
	}

}
