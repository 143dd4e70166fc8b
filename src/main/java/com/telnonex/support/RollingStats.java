package com.telnonex.support;

import java.util.Arrays;

/**
 * Fixed-length ring of doubles with statistics over the values it holds. sampleAt(0) is the
 * newest value, sampleAt(-1) the one before it.
 */
public class RollingStats
{
	private final double[] values;
	private int head;
	private int count;

	public RollingStats(int length)
	{
		values = new double[Math.max(1, length)];
	}

	public void add(double value)
	{
		values[head] = value;
		head = (head + 1) % values.length;
		if (count < values.length) {
			count++;
		}
	}

	public void clear()
	{
		head = 0;
		count = 0;
		Arrays.fill(values, 0.0);
	}

	public void reset()
	{
		clear();
	}

	/** Fills the whole ring with the value. */
	public void fill(double value)
	{
		Arrays.fill(values, value);
		head = 0;
		count = values.length;
	}

	public boolean isFilled()
	{
		return count == values.length;
	}

	public int getCount()
	{
		return count;
	}

	public double sampleAt(int index)
	{
		int idx = (head - 1 + index) % values.length;
		if (idx < 0) {
			idx += values.length;
		}
		return values[idx];
	}

	public double getMean()
	{
		if (count == 0) {
			return 0.0;
		}
		double sum = 0.0;
		for (int i = 0; i < count; i++) {
			sum += sampleAt(-i);
		}
		return sum / count;
	}

	public double getMedian()
	{
		if (count == 0) {
			return 0.0;
		}
		double[] sorted = new double[count];
		for (int i = 0; i < count; i++) {
			sorted[i] = sampleAt(-i);
		}
		Arrays.sort(sorted);
		return (count % 2) == 1 ? sorted[count / 2] : (sorted[count / 2 - 1] + sorted[count / 2]) / 2.0;
	}

	public double getMin()
	{
		double min = count == 0 ? 0.0 : Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			min = Math.min(min, sampleAt(-i));
		}
		return min;
	}

	public double getMax()
	{
		double max = count == 0 ? 0.0 : -Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			max = Math.max(max, sampleAt(-i));
		}
		return max;
	}

	public double getRange()
	{
		return getMax() - getMin();
	}

	public double getStdDev()
	{
		if (count == 0) {
			return 0.0;
		}
		double mean = getMean();
		double sum = 0.0;
		for (int i = 0; i < count; i++) {
			double d = sampleAt(-i) - mean;
			sum += d * d;
		}
		return Math.sqrt(sum / count);
	}
}
